/*
 * Accepts readable regular files ending in ".txt" or ".zip" in any letter case, so directories and
 * unreadable files are left out. FileListAdapter's bookmark constructor uses it to collect the
 * books inside each bookmarked folder.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.io.File;
import java.io.FileFilter;

/**
 * ブックマークされたフォルダに含まれるテキストファイルとzipファイルを抽出するためのファイルフィルタ<br>
 *   拡張子が .txt と .zip の場合が対象
 *   ファイルが読み取り不可 と ディレクトリ が対象外
 */
final class TextFileFilter implements FileFilter {
    final FileListAdapter adapter;

    TextFileFilter(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return ( file.canRead() && file.isFile() && ((name.toLowerCase().endsWith(".txt")) ||  (name.toLowerCase().endsWith(".zip"))));
    }
}
