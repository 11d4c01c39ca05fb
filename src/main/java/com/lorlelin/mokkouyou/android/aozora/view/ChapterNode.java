/*
 * Collects table-of-contents entries in insertion order under one node.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.util.ArrayList;

/**
 * 目次ノード。
 */
final class ChapterNode {
	ArrayList entries = new ArrayList();
	String title;

	@Override
	public final String toString () {
		// Uses the first entry's title while entries is non-null, and the node's own title only
		// when entries is null.
		return this.entries != null ? ((ChapterEntry)this.entries.get(0)).title : this.title;
	}

	public ChapterNode() {
	}

	public final void addEntry(ChapterEntry entry) {
		this.entries.add(entry);
	}
}
