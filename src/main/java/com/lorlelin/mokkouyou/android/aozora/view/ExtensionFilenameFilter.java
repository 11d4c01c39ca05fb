/*
 * Accepts a listed name when PageView.isImagePath approves its lower-cased form, so names
 * differing only in letter case get the same answer.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.io.File;
import java.io.FilenameFilter;

/**
 * サポート拡張子のフィルター。
 */
final class ExtensionFilenameFilter implements FilenameFilter {

	final FileLoadTask owner;

	ExtensionFilenameFilter(final FileLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public final boolean accept(File dir, String name) {
		return PageView.isImagePath(name.toLowerCase());
	}
}
