/*
 * Accepts a directory entry only when FileBrowser.isImageFile approves its lowercased name, so a
 * folder listing yields image pages.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.io.File;
import java.io.FilenameFilter;

final class ImageFileFilter implements FilenameFilter{
	
	final BookLoadTask owner;

	ImageFileFilter(BookLoadTask owner) {
		this.owner = owner;
	}

	public final boolean accept(File dir, String filename) {
		return FileBrowser.isImageFile(filename.toLowerCase());
	}
}
