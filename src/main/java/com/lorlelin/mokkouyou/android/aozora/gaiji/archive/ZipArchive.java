/*
 * Wraps a ZipFile opened with a chosen charset for entry names and hands out its entries as
 * ArchiveEntry copies. entries and getEntry wrap each ZipEntry, getInputStream reads one entry,
 * and extract writes all of them under a folder. closeQuietly releases the underlying ZipFile once
 * reading is done.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file whose entry names are decoded with the given charset (MS932 for most Japanese
 * archives) unless an entry marks its name as UTF-8.
 */
public class ZipArchive {
	private final ZipFile zipFile;

	public ZipArchive(File file, String charset) throws IOException {
		// Charset.forName throws for an unknown charset name before the file is opened.
		zipFile = new ZipFile(file, Charset.forName(charset));
	}

	public ZipArchive(String path, String charset) throws IOException {
		this(new File(path), charset);
	}

	public Enumeration<ArchiveEntry> entries() {
		final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		return new Enumeration<ArchiveEntry>() {
			public boolean hasMoreElements() {
				return entries.hasMoreElements();
			}

			public ArchiveEntry nextElement() {
				// Entries are wrapped lazily, with a new ArchiveEntry made on each call to
				// nextElement.
				return new ArchiveEntry(entries.nextElement());
			}
		};
	}

	/**
	 * @return the entry of that name, or null if there is none
	 */
	public ArchiveEntry getEntry(String name) {
		ZipEntry entry = zipFile.getEntry(name);
		return entry == null ? null : new ArchiveEntry(entry);
	}

	public InputStream getInputStream(ArchiveEntry entry) throws IOException {
		// ZipFile finds the data by the entry's name, which the ArchiveEntry copy keeps.
		return zipFile.getInputStream(entry);
	}

	/**
	 * Extracts every entry into the folder dirName under dir, keeping the entries' paths.
	 * 
	 * @return false if a folder could not be made
	 */
	public boolean extract(File dir, String dirName) throws IOException {
		File root = new File(dir, dirName);
		for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			File out = new File(root, entry.getName());
			// A file entry such as a/b/c.txt needs root/a/b, which mkdirs creates in a single
			// call.
			File folder = entry.isDirectory() ? out : out.getParentFile();
			if (!folder.isDirectory() && !folder.mkdirs()) {
				return false;
			}
			if (!entry.isDirectory()) {
				InputStream in = zipFile.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				try {
					byte[] buf = new byte[8192];
					int n;
					// Copies 8 KB at a time until read returns -1 at the end of the entry.
					while ((n = in.read(buf)) >= 0) {
						os.write(buf, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
			}
		}
		return true;
	}

	/**
	 * Closes the archive; null is ignored and errors are swallowed.
	 */
	public static void closeQuietly(ZipArchive archive) {
		if (archive != null) {
			try {
				archive.zipFile.close();
			} catch (IOException e) {
			}
		}
	}
}
