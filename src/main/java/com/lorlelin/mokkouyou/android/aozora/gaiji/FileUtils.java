/*
 * Static file helpers: a readability check, CRC verification of a zip archive entry, and recursive
 * deletion of a file tree.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

public final class FileUtils {

  /**
   * Returns false for a null file as well as for an unreadable one.
   */
  public static boolean isReadable(File file) {
    if (file != null && file.canRead()) {
      return true;
    }
    return false;
  }

  /**
   * Reads the named entry fully and compares its CRC with the stored one.
   * Entries without a stored CRC are treated as valid.
   */
  public static boolean verifyEntryCrc(ZipArchive archive, String entryName) throws IOException {
      // The archive is closed in finally whatever the outcome, so callers cannot use it after this
      // call. Read errors still propagate.
      try {
          ArchiveEntry entry = archive.getEntry(entryName);
          // The CRC32 accumulates as the loop drains the stream to its end; the buffer size only
          // sets the chunking.
          CheckedInputStream in = new CheckedInputStream(archive.getInputStream(entry), new CRC32());
          byte[] buf = new byte[256];
          while (in.read(buf) >= 0) {
          }
          in.close();
          long crc = entry.getCrc();
          // A stored CRC of -1 means none was recorded, and the entry counts as valid.
          return (crc != -1) ? ((in.getChecksum().getValue() == crc)) : true;
      } finally {
          ZipArchive.closeQuietly(archive);
      }
  }

  /**
   * Children are deleted before their directory, since File.delete fails on a non-empty directory;
   * all delete results are ignored.
   */
  public static void deleteRecursively(File node) {
      if (node.exists()) {
        if (node.isDirectory()) {
          for (File subNode : node.listFiles()) {
            deleteRecursively(subNode);
          }
          node.delete();
        } else {
          node.delete();
        }
      }
  }
}
