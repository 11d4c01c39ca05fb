/*
 * Accepts only readable directories; FileListAdapter's bookmark constructor uses it to collect the
 * subfolders directly inside each bookmarked folder.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.io.File;
import java.io.FileFilter;

/**
 * ブックマークされたフォルダからサブフォルダのみを抽出するためのファイルフィルタ<br>
 *   ディレクトリ の場合が対象
 *   ファイルが読み取り不可 は対象外
 */
final class SubdirectoryFilter implements FileFilter {
  final FileListAdapter adapter;

  SubdirectoryFilter(FileListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean accept(File file) {
      return ( file.canRead() && file.isDirectory() );
  }
}
