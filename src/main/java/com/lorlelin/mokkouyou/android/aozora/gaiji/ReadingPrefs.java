/*
 * Reads and writes the file-list mode and directory and the last reading position in the default
 * SharedPreferences, under fixed "fileList." and "reading." keys. The getters supply a default
 * when a key is absent. Each save method writes its keys in one editor and commits once, and
 * clearReadingPosition removes the same keys the full save writes. The same key names appear in
 * BackupUtil's Pro skip list, which governs which of them travel in a settings backup.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

public final class ReadingPrefs {

  // 2つの文字列を "|" で連結する
  public static String join(String s1, String s2) {
    // String.valueOf turns a null s1 into "null", and append does the same for a null s2;
    // join("a", "b") gives "a|b".
    return new StringBuilder(String.valueOf(s1)).append("|").append(s2).toString();
  }

  public static String withSeparator(String s) {
    // The separator is added only when missing: with "/" as the separator, "/sdcard" becomes
    // "/sdcard/" and "/sdcard/" is returned as it is.
    return s.endsWith(File.separator) ? s : new StringBuilder(s).append(File.separator)
        .toString();
  }

  /**
   * @param prefs
   * @return ファイルリストのモード
   */
  public static int getFileListModes(SharedPreferences prefs) {
    // Returns 1 when no mode has been saved yet.
    return prefs.getInt("fileList.Modes", 1);
  }

  /**
   * @param prefs
   * @return 最後に読んでいたファイル。存在しない場合はnull。
   */
  public static String getReadingFile(SharedPreferences prefs) {
    return prefs.getString("reading.File", null);
  }

  /**
   * @param prefs
   * @return 最後に読んでいたページ
   */
  public static int getReadingLine(SharedPreferences prefs) {
    return prefs.getInt("reading.Line", 0);
  }

  /**
   * @param prefs
   * @return 最後に読んでいたテキストの表示行
   */
  public static int getReadingTextLine(SharedPreferences prefs) {
    // -1 marks that no text line has been saved, while reading.Line falls back to 0.
    return prefs.getInt("reading.Text.Line", -1);
  }

  /**
   * @param prefs
   * @return テキストファイルのエンコード
   */
  public static String getReadingTextEncode(SharedPreferences prefs) {
    return prefs.getString("reading.Text.encode", null);
  }

  /**
   * ファイルリストの設定を保存する。
   * 
   * @param modes
   * @param dir
   * @param context
   */
  public static final void saveFileList(int modes, String dir, Context context) {
    DebugLog.debug();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("fileList.Modes", modes);
    // A null dir leaves the stored directory as it was, so only the mode changes.
    if (dir != null)
      editor.putString("fileList.Dir", dir);
    editor.commit();
  }

  /**
   * 読んでいる位置を保存する。
   * 
   * @param file
   * @param page
   * @param context
   */
  public static final void saveReadingPosition(String file, int page, int strCount,
      int textLine, int textIndex, Context context, String textEncode,
      boolean horizontal) {
    if (DebugLog.isDebug()) {
      StringBuilder sf = new StringBuilder();
      sf.append("save file = ");
      sf.append(file);
      sf.append(", page=");
      sf.append(page);
      sf.append(", strCount=");
      sf.append(strCount);
      sf.append(", textLine=");
      sf.append(textLine);
      sf.append(", textIndex=");
      sf.append(textIndex);
      sf.append("encode=");
      sf.append(textEncode);
      sf.append(", horizontal=");
      sf.append(horizontal);
      DebugLog.debug();
    }

    // Delegates with empty strings for even and odd, so saving through this overload overwrites
    // any stored page strategies with "".
    ReadingPrefs.saveReadingPosition(file, page, strCount, textLine, textIndex, context,
        textEncode, horizontal, "", "");

  }

  /**
   * 読んでいる位置を保存する。
   * 
   * @param file
   * @param page
   * @param context
   */
  public static final void saveReadingPosition(String file, int page, int strCount,
      int textLine, int textIndex, Context context, String textEncode,
      boolean horizontal, String even, String odd) {
    if (DebugLog.isDebug()) {
      StringBuilder sf = new StringBuilder();
      sf.append("save file = ");
      sf.append(file);
      sf.append(", page=");
      sf.append(page);
      sf.append(", strCount=");
      sf.append(strCount);
      sf.append(", textLine=");
      sf.append(textLine);
      sf.append(", textIndex=");
      sf.append(textIndex);
      sf.append("encode=");
      sf.append(textEncode);
      sf.append(", horizontal=");
      sf.append(horizontal);
      sf.append(", even=");
      sf.append(even);
      sf.append(",odd=");
      sf.append(odd);
      DebugLog.debug();
    }
    // All nine keys go through one editor and a single commit, so the position is stored as one
    // set.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("reading.File", file);
    editor.putInt("reading.Line", page);
    editor.putInt("reading.StrNum", strCount);
    editor.putInt("reading.Text.Line", textLine);
    editor.putInt("reading.Text.Index", textIndex);
    editor.putString("reading.Text.encode", textEncode);
    editor.putBoolean("reading.Text.horizontal", horizontal);
    editor.putString("reading.Pict.Strategy.even", even);
    editor.putString("reading.Pict.Strategy.odd", odd);
    editor.commit();

  }

  /**
   * 読んでいる位置を解除する。
   * 
   * @param context
   */
  public static final void clearReadingPosition(Context context) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    // Removes the nine keys saveReadingPosition writes, so afterwards getReadingFile returns null
    // and the other getters fall back to their defaults.
    editor.remove("reading.File");
    editor.remove("reading.Line");
    editor.remove("reading.StrNum");
    editor.remove("reading.Text.Line");
    editor.remove("reading.Text.Index");
    editor.remove("reading.Text.encode");
    editor.remove("reading.Text.horizontal");
    editor.remove("reading.Pict.Strategy.even");
    editor.remove("reading.Pict.Strategy.odd");
    editor.commit();
  }
}
