/*
 * Compares page path strings with String.compareTo, char by char, so "p10" sorts before "p2" and
 * "Z" before "a".
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.util.Comparator;

/**
 * Natural String order of the page paths, case-sensitive.
 */
final class PageOrderComparator implements Comparator<String> {

	final BookLoadTask owner;

	PageOrderComparator(final BookLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(final String object1, final String object2) {
		return object1.compareTo(object2);
	}
}
