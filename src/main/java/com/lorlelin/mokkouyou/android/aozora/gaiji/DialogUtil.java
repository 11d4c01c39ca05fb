/*
 * Closes cursors, streams, readers and writers, and dismisses dialogs, without letting failures
 * escape to the caller. The file helpers use UTF-8 to read a file into one string, write a string
 * over a file, and copy a stream into a file. BackupUtil relies on writeString and readFile for
 * its JSON backups.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public final class DialogUtil {

	/**
	 * Cursorをクローズする
	 * 
	 * @param cursor
	 */
	public static final void closeCursor(Cursor cursor) {
		try {
			// An already closed cursor is left alone; any exception from close is logged, not
			// thrown.
			if (cursor != null && cursor.isClosed() != true) {
				cursor.close();
			}
		} catch (Exception e) {
			DebugLog.error();
		}
	}

	/**
	 * プログレスダイアログを消す
	 * 
	 * @param dialog
	 * @return 常にnull
	 */
	public static ProgressDialog dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
		// Always returns null, so a caller can clear its reference in the same assignment;
		// exceptions from dismiss are dropped silently.
		return null;
	}

	/**
	 * アラートダイアログを消す
	 * 
	 * @return 常にnull
	 */
	public static AlertDialog dismissAlertDialog(AlertDialog d) {
		if (d != null && d.isShowing()) {
			try {
				d.dismiss();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * クローズ処理かエラーチェックを行う
	 * 
	 * 
	 * @param in
	 */
	public static void closeQuietly(InputStream in) {
		// Null is accepted and ignored; a failing close is only logged.
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				DebugLog.error();
			}
		}
	}

	public static void closeQuietly(Reader r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception e) {
				DebugLog.error();
			}
		}
	}

	/**
	 * クローズ処理かエラーチェックを行う
	 * 
	 * 
	 * @param os
	 */
	public static void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Exception e) {
				DebugLog.error();
			}
		}
	}

	/**
	 * クローズ処理かエラーチェックを行う
	 * 
	 * 
	 * @param w
	 */
	private static void closeQuietly(Writer w) {
		if (w != null) {
			try {
				w.close();
			} catch (Exception e) {
				DebugLog.error();
			}
		}
	}

	/**
	 * ストリームの内容をファイルに書き出す。
	 * 
	 * @param in
	 *            ファイルのコンテンツ
	 * @param out
	 *            ファイル
	 */
	public static void copyStream(InputStream in, File out) throws IOException {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			fos = new FileOutputStream(out);
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(fos);
			byte[] b = new byte[8192];
			int c;
			// Copies in 8192-byte chunks; read returns -1 only at end of stream, and c may be
			// smaller than the buffer on the last chunk.
			while ((c = bis.read(b, 0, b.length)) != -1) {
				bos.write(b, 0, c);
			}
			bos.flush();
		} catch (IOException e) {
			throw e;
		} finally {
			// Closing bos flushes it and also closes fos, so the later close of fos is a repeat.
			// The caller's stream is closed as well, so the caller must not use it afterwards.
			closeQuietly(bos);
			closeQuietly(bis);
			closeQuietly(fos);
			closeQuietly(in);
		}
	}

	/**
	 * 文字列をファイルに書き込む
	 * 
	 * @param content
	 * @param f
	 */
	public static void writeString(String content, File f) {
		FileOutputStream fos = null;
		OutputStreamWriter fw = null;
		try {
			// Passing false truncates any existing file, so the content replaces it rather than
			// being appended.
			fos = new FileOutputStream(f, false);
			fw = new OutputStreamWriter(fos, "UTF-8");
			fw.write(content);
			fw.flush();
		} catch (IOException e) {
			// sneakyThrow lets the checked IOException leave without a throws clause, so callers
			// still receive the original exception.
			throw sneakyThrow(e);
		} finally {
			closeQuietly(fw);
			closeQuietly(fos);
		}
	}

	public static String readFile(File f) throws IOException {
		// ファイルから文字列を読む
		FileInputStream fis = null;
		InputStreamReader is = null;
		BufferedReader reader = null;
		try {
			fis = new FileInputStream(f);
			is = new InputStreamReader(fis, "UTF-8");
			reader = new BufferedReader(is);
			String readString = null;
			StringBuilder result = new StringBuilder();
			while ((readString = reader.readLine()) != null) {
				// readLine strips line terminators and the lines are joined with nothing between
				// them, so a file holding "a", a newline, then "b" reads back as "ab".
				result.append(readString);
			}
			return result.toString();
		} catch (IOException e) {
			throw e;
		} finally {
			closeQuietly(reader);
			closeQuietly(is);
			closeQuietly(fis);
		}
	}

	// 検査例外を宣言せずにそのまま投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so the original Throwable is thrown
		// unchanged.
		throw (T) thrown;
	}

}
