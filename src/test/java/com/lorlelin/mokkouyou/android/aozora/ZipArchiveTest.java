/*
 * Checks that ZipArchive, opened with MS932, lists and reads back an entry whose Japanese name and
 * text were written in MS932. It also checks that an unknown name gives null and that extract puts
 * the entry under a named subfolder of the target.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

public class ZipArchiveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsAndExtractsShiftJisNamedEntry() throws Exception {
		File zip = tmp.newFile("本.zip");
		// Entry names are stored in MS932 rather than UTF-8, so the archive must be opened with
		// the same charset for the name to match.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName("MS932"));
		out.putNextEntry(new ZipEntry("吾輩/猫.txt"));
		out.write("吾輩は猫である".getBytes("MS932"));
		out.close();

		ZipArchive archive = new ZipArchive(zip, "MS932");
		assertEquals("吾輩/猫.txt", archive.entries().nextElement().getName());
		InputStream in = archive.getInputStream(archive.getEntry("吾輩/猫.txt"));
		assertEquals("吾輩は猫である", new String(in.readAllBytes(), "MS932"));
		in.close();
		assertNull(archive.getEntry("none.txt"));

		archive.extract(tmp.getRoot(), ".本");
		ZipArchive.closeQuietly(archive);
		// Seven characters at two bytes each in MS932 make 14 bytes.
		assertEquals(14, new File(tmp.getRoot(), ".本/吾輩/猫.txt").length());
	}
}
