/*
 * Accepts only readable regular files whose names end in ".txt" or ".zip" in any letter case;
 * FileListAdapter's directory constructor uses it to pick the books shown in a folder.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.io.File;
import java.io.FileFilter;

/**
 * ファイルリスト用のファイルフィルタ<br>
 *   テキストファイル と zipファイル が対象
 *   ファイルが読み取り不可 は対象外
 */
final class ArchiveFileFilter implements FileFilter {
  final FileListAdapter adapter;

  ArchiveFileFilter(FileListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean accept(File file) {
    String name = file.getName();
    return ( file.canRead() && file.isFile() && ((name.toLowerCase().endsWith(".txt")) ||  (name.toLowerCase().endsWith(".zip"))));
  }
}
