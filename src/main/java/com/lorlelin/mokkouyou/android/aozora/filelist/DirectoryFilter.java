/*
 * Accepts only readable directories; FileListAdapter's directory constructor turns these into the
 * folder rows of a listing.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.io.File;
import java.io.FileFilter;

/**
 * ファイルリスト表示用のディレクトリフィルタ<br>
 *   ディレクトリ の場合が対象
 *   ファイルが読み取り不可 は対象外
 */
final class DirectoryFilter implements FileFilter {
  final FileListAdapter adapter;

  DirectoryFilter(FileListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean accept(File file) {
    return ( file.canRead() && file.isDirectory() );
  }
}
