/*
 * Copies a ZipEntry's fields so that ZipArchive can return its own entry type.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji.archive;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipArchive.
 */
public class ArchiveEntry extends ZipEntry {

	ArchiveEntry(ZipEntry entry) {
		super(entry);
	}
}
