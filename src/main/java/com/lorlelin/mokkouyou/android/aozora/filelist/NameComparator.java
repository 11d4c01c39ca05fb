/*
 * Orders FileEntry items by name ignoring case, with every directory before every file and the
 * ".." row before other directories; ReverseNameComparator negates it for order 1.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * 名前順に並べ替え。
 *   ソート対象
 *     ディレクトリ
 *     テキストファイル
 *     zipファイル
 *   ディレクトリ > テキストファイル・zipファイルの順
 *   ディレクトリ同士・テキストファイル同士では名前のアルファベット順
 */
final class NameComparator implements Comparator {
    @Override
    public final int compare(Object o, Object p) {
      int i = -1;
      FileEntry fileOne = (FileEntry)o;
      FileEntry fileTwo = (FileEntry)p;
      if( fileOne.isDirectory() ){
        if( fileTwo.isDirectory()){
          if( fileOne.getName().equals("..") )    // fileOne が .. の場合
            i = -1;
          else if( fileTwo.getName().equals("..") ) // fileTwo が .. の場合
            i = 1;
          else  // 両方ともディレクトリの場合
            i = fileOne.getName().toLowerCase().compareTo(fileTwo.getName().toLowerCase());
        }
        else {
          i = -1;   // １つはディレクトリで２つ目はファイルの場合
        }
      }
      else {
        // Files compare by getDisplayPath, so a zip entry is ordered by "archive path|entry name";
        // for example "/books/a.zip|x.txt" sorts before "/books/b.zip|a.txt".
        if( fileTwo.isDirectory() )
          i = 1;    // １つ目はファイルで２つ目はディレクトリの場合
        else
          i = fileOne.getDisplayPath().toLowerCase().compareTo(fileTwo.getDisplayPath().toLowerCase());      // 両方ともファイルの場合
      }
      return i;
    }
}
