/*
 * Backs up and restores bookmarks and app settings as UTF-8 JSON files, and caps text, ruby and
 * margin sizes by screen size. Bookmark export reads rows from the shiori content URI into
 * {"shiori":[...]} as strings. Bookmark import writes each row back by its path. Settings export
 * stores each preference as key -> [typeTag, value]. The three radio-choice keys are swapped to
 * small numbers on export and swapped back on import. In the Pro edition both directions skip the
 * file-list and reading-position keys. After a settings import, the size limits below cap the
 * restored sizes using the width and height the caller passes. File I/O goes through DialogUtil,
 * and JSON errors reach callers as IOException.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.lorlelin.mokkouyou.android.aozora.provider.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackupUtil {

	// 文字サイズの上限
	public static int textSizeLimit(int width, int height) {
		// Each cap divides the shorter side with integer division; for 720x1280 the text cap is
		// 720/4 = 180.
		return Math.min(width, height) / 4;
	}

	// ルビの大きさの上限
	public static int rubySizeLimit(int width, int height) {
		// The shorter side is divided by 6, so 720x1280 gives 120 and 100x50 gives 50/6 = 8.
		return Math.min(width, height) / 6;
	}

	// 余白サイズの上限
	public static int marginSizeLimit(int width, int height) {
		// The shorter side is divided by 10, so 720x1280 gives 72, and a side under 10 gives a cap
		// of 0.
		return Math.min(width, height) / 10;
	}

	/**
	 * しおりをエキスポートする
	 * 
	 * @param cr
	 * @param output
	 */
	public static void exportBookmarks(ContentResolver cr, File output)
			throws IOException {
		Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");

		Cursor cursor = null;
		try {
			cursor = cr.query(uri, FileProvider.columns, null, null, null);
			// A null cursor skips the export entirely, so no output file is created or truncated.
			if (cursor != null) {
				JSONObject tag = new JSONObject();
				JSONArray array = new JSONArray();
				tag.put("shiori", array);
				// Each row becomes one JSON object of string values; putColumn leaves out columns
				// the cursor lacks rather than writing null.
				while (cursor.moveToNext()) {
					JSONObject column = new JSONObject();
					putColumn(cursor, column, "path");
					putColumn(cursor, column, "title");
					putColumn(cursor, column, "line");
					putColumn(cursor, column, "str_count");
					putColumn(cursor, column, "total_page");
					putColumn(cursor, column, "base_line");
					putColumn(cursor, column, "base_index");
					putColumn(cursor, column, "text_encode");
					putColumn(cursor, column, "horizontal");
					array.put(column);
				}
				DialogUtil.writeString(tag.toString(), output);
			}
		} catch (JSONException e) {
			DebugLog.error();
			// JSON errors are turned into IOException so callers handle one failure type; the
			// cursor still closes in finally.
			throw new IOException("JSON format error");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * しおりインポートする
	 * 
	 * @param cr
	 * @param input
	 */
	public static void importBookmarks(ContentResolver cr, File input)
			throws IOException {

		Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		try {
			String readString = DialogUtil.readFile(input);
			JSONObject tag = new JSONObject(readString);

			// 項目のチェック
			JSONArray shiori = tag.getJSONArray("shiori");
			final int length = shiori.length();
			// Only keys found in this column set are copied, so unknown keys in the file are
			// dropped per row.
			final HashSet<String> columns = new HashSet<String>();
			for (String s : FileProvider.columns) {
				columns.add(s);
			}
			// Rows are applied one at a time, so a failure part way leaves the rows before it
			// already updated.
			for (int i = 0; i < length; i++) {
				// unknown columnが存在していても、そのカラムの登録をしない。
				JSONObject column = (JSONObject) shiori.get(i);
				@SuppressWarnings("unchecked")
				Iterator<String> keys = column.keys();
				ContentValues values = new ContentValues();
				while (keys.hasNext()) {
					String key = keys.next();
					if (columns.contains(key)) {
						// Every value is stored as a string, whatever its JSON type, matching how
						// exportBookmarks wrote them with getString.
						values.put(key, column.getString(key));
					}
				}
				// Rows are matched by path; the provider inserts the row when none matches. A row
				// without "path" fails the whole import.
				cr.update(uri, values, "path = ?",
						new String[] { column.getString("path") });
			}
		} catch (IOException e) {
			DebugLog.error();
			throw e;
		} catch (JSONException e) {
			DebugLog.error();
			throw new IOException("JSON format error");
		}
	}

	private static void putColumn(Cursor cursor, JSONObject column,
			String columnName) throws JSONException {
		int index = cursor.getColumnIndex(columnName);
		// getColumnIndex returns -1 for a column the cursor lacks, and that column is skipped.
		if (index >= 0) {
			column.put(columnName, cursor.getString(index));
		}
	}

	public static void exportSettings(SharedPreferences prefs, boolean isPro,
			File output) {
		Map<String, ?> source = prefs.getAll();
		Set<String> sourceKeys = source.keySet();
		JSONObject target = new JSONObject();

		// pro版では、ファイルリストと読書位置のキーを除外する
		HashSet<String> skip = new HashSet<String>();
		// importSettings skips the same nine keys, so a Pro backup neither carries nor restores
		// them; the reading.Pict.Strategy keys are not in the list and are still exported.
		if (isPro) {
			skip.add("fileList.Dir");
			skip.add("fileList.Modes");
			skip.add("reading.File");
			skip.add("reading.Line");
			skip.add("reading.StrNum");
			skip.add("reading.Text.Index");
			skip.add("reading.Text.Line");
			skip.add("reading.Text.encode");
			skip.add("reading.Text.horizontal");
		}
		for (String key : sourceKeys) {
			if (!skip.contains(key)) {
				Object value = source.get(key);
				if (value != null) {
					try {
						String[] encoded = encodeValue(value);
						JSONArray typeAndValue = new JSONArray();
						typeAndValue.put(encoded[0]);
						typeAndValue.put(encoded[1]);
						// A JSONException for one key is logged and only that key is left out; the
						// loop goes on.
						target.put(key, typeAndValue);
					} catch (JSONException jsonException) {
						DebugLog.error();
					}
				}

			}
		}
		// 個別に処理する項目（ラジオボタンのIDを保存用の番号に置き換える）
		// paging
		Integer pagingSetting = (Integer) source.get("paging");
		// The loop above already wrote "paging" with its raw value, and this put replaces it, so
		// these blocks must run after the loop. For example, a stored 10 exports as 4, and any
		// unmatched value exports as 5, which importSettings turns back into 11.
		if (pagingSetting != null) {
			int paging;
			switch (pagingSetting) {
			case 2131034167:
				paging = 1;
				break;
			case 2131034165:
				paging = 2;
				break;
			case 2131034166:
				paging = 3;
				break;
			case 10:
				paging = 4;
				break;
			case 11:
				paging = 5;
				break;
			default:
				paging = 5;
				break;
			}
			String[] encoded = encodeValue(paging);
			JSONArray typeAndValue = new JSONArray();
			typeAndValue.put(encoded[0]);
			typeAndValue.put(encoded[1]);
			try {
				target.put("paging", typeAndValue);
			} catch (JSONException jsonException) {
				DebugLog.error();
			}
		}

		// imageQuality
		Integer imageQualitySetting = (Integer) source.get("imageQuality");
		if (imageQualitySetting != null) {
			int imageQuality;
			// Unmatched values export as 1; on import, 1 and any other unknown number restore that
			// method's default.
			switch (imageQualitySetting) {
			case 2131034177:
				imageQuality = 2;
				break;
			case 2131099728:
				imageQuality = 3;
				break;
			case 2131034178:
				imageQuality = 4;
				break;
			case 2131099744:
				imageQuality = 5;
				break;
			default:
				imageQuality = 1;
				break;
			}
			String[] encoded = encodeValue(imageQuality);
			JSONArray typeAndValue = new JSONArray();
			typeAndValue.put(encoded[0]);
			typeAndValue.put(encoded[1]);
			try {
				target.put("imageQuality", typeAndValue);
			} catch (JSONException jsonException) {
				DebugLog.error();
			}
		}

		// effectType
		Integer effectTypeSetting = (Integer) source.get("effectType");
		if (effectTypeSetting != null) {
			int effectType;
			// The same scheme with six numbers: the five listed values map to 2 through 6, and
			// everything else maps to 1.
			switch (effectTypeSetting) {
			case 2131361964:
				effectType = 2;
				break;
			case 2131361965:
				effectType = 3;
				break;
			case 2131361966:
				effectType = 4;
				break;
			case 2131361967:
				effectType = 5;
				break;
			case 2131361968:
				effectType = 6;
				break;
			default:
				effectType = 1;
				break;
			}
			String[] encoded = encodeValue(effectType);
			JSONArray typeAndValue = new JSONArray();
			typeAndValue.put(encoded[0]);
			typeAndValue.put(encoded[1]);
			try {
				target.put("effectType", typeAndValue);
			} catch (JSONException jsonException) {
				DebugLog.error();
			}
		}

		// The file is written even when every key was skipped; in that case it holds just {}.
		DialogUtil.writeString(target.toString(), output);
	}

	/**
	 * 設定情報をインポートする。
	 * 
	 * @param dst
	 *            設定の反映先
	 * @param isPro
	 *            Proエディションか
	 * @param input
	 *            設定情報の入力データ
	 * @param width
	 * @param height
	 * @throws IOException
	 *             読み込みに失敗した場合、またはJSONの形式が不正な場合。
	 */
	public static void importSettings(SharedPreferences dst, boolean isPro,
			File input, int width, int height) throws IOException {

		// pro版では、ファイルリストと読書位置のキーを除外する
		HashSet<String> skip = new HashSet<String>();
		if (isPro) {
			skip.add("fileList.Dir");
			skip.add("fileList.Modes");
			skip.add("reading.File");
			skip.add("reading.Line");
			skip.add("reading.StrNum");
			skip.add("reading.Text.Index");
			skip.add("reading.Text.Line");
			skip.add("reading.Text.encode");
			skip.add("reading.Text.horizontal");
		}
		try {
			String readString = DialogUtil.readFile(input);
			// The whole file is parsed before any preference is touched, so malformed JSON changes
			// nothing.
			JSONObject tag = new JSONObject(readString);

			// Changes collect in one editor and are committed only after the loop. A value that is
			// not an array makes getJSONArray throw before the commit, so nothing from the file is
			// saved.
			SharedPreferences.Editor editor = dst.edit();
			for (@SuppressWarnings("unchecked")
			Iterator<String> keys = tag.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!skip.contains(key)) {
					JSONArray jsonValue = tag.getJSONArray(key);
					// Entries that are not exactly a [type, value] pair are ignored.
					if (jsonValue != null && jsonValue.length() == 2) {
						String type = jsonValue.getString(0);
						String value = jsonValue.getString(1);

						// A parse error, such as "abc" under "int", is swallowed for that key
						// alone, and an unknown type tag writes nothing.
						try {
							if ("boolean".equals(type)) {
								editor.putBoolean(key,
										Boolean.parseBoolean(value));
							} else if ("float".equals(type)) {
								editor.putFloat(key, Float.parseFloat(value));
							} else if ("int".equals(type)) {
								int intValue = Integer.parseInt(value);
								// This reverses the export mapping: an exported 4 comes back as
								// 10, and any number outside 1 to 5 gives the same result as 5.
								if (key.equals("paging")) {
									switch (intValue) {
									case 1:
										intValue = 2131034167;
										break;
									case 2:
										intValue = 2131034165;
										break;
									case 3:
										intValue = 2131034166;
										break;
									case 4:
										intValue = 10;
										break;
									case 5:
										intValue = 11;
										break;
									default:
										intValue = 11;
										break;
									}
									editor.putInt(key, intValue);
								} else if (key.equals("imageQuality")) {
									switch (intValue) {
									case 2:
										intValue = 2131034177;
										break;
									case 3:
										intValue = 2131099728;
										break;
									case 4:
										intValue = 2131034178;
										break;
									case 5:
										intValue = 2131099744;
										break;
									default:
										intValue = 2131034176;
										break;
									}
									editor.putInt(key, intValue);
								} else if (key.equals("effectType")) {
									switch (intValue) {
									case 2:
										intValue = 2131361964;
										break;
									case 3:
										intValue = 2131361965;
										break;
									case 4:
										intValue = 2131361966;
										break;
									case 5:
										intValue = 2131361967;
										break;
									case 6:
										intValue = 2131361968;
										break;
									default:
										intValue = 2131361963;
										break;
									}
									editor.putInt(key, intValue);
								} else {
									editor.putInt(key, intValue);
								}
							} else if ("long".equals(type)) {
								editor.putLong(key, Long.parseLong(value));
							} else if ("String".equals(type)) {
								editor.putString(key, value);
							}
						} catch (Exception e) {
							// 上手くインポートできなくても無視する。
						}
					}
				}
			}
			// This commit must come before the caps below, since dst.getInt only sees the imported
			// values once they are committed.
			editor.commit();

			// 文字サイズ、ルビサイズ、余白サイズを画面サイズに合わせて制限する
			editor = dst.edit();
			// The defaults 20, 15 and 3 apply when a key is missing. For example, an imported
			// strSize of 200 on a 720x1280 screen is cut to 180, while 20 stays 20.
			int strSize = dst.getInt("strSize", 20);
			int rubySize = dst.getInt("rubySize", 15);
			int marginSize = dst.getInt("marginSize", 3);
			editor.putInt("strSize", Math.min(strSize, textSizeLimit(width, height)));
			editor.putInt("rubySize", Math.min(rubySize, rubySizeLimit(width, height)));
			editor.putInt("marginSize", Math.min(marginSize, marginSizeLimit(width, height)));
			editor.commit();
		} catch (IOException e) {
			DebugLog.error();
			throw e;
		} catch (JSONException e) {
			DebugLog.error();
			throw new IOException("JSON format error");
		}

	}

	/**
	 * The tags match the type names importSettings checks, and the value is its toString form, so
	 * Float 1.5 gives ["float","1.5"]. A class not listed, such as a string set, yields null.
	 */
	private static String[] encodeValue(Object value) {
		Class<? extends Object> clazz = value.getClass();

		if (clazz == String.class) {
			return new String[] { "String", (String) value };
		} else if (clazz == Integer.class || clazz == Integer.TYPE) {
			return new String[] { "int", value.toString() };
		} else if (clazz == Float.class || clazz == Float.TYPE) {
			return new String[] { "float", value.toString() };
		} else if (clazz == Long.class || clazz == Long.TYPE) {
			return new String[] { "long", value.toString() };
		} else if (clazz == Boolean.class || clazz == Boolean.TYPE) {
			return new String[] { "boolean", value.toString() };
		}
		return null;
	}

	/**
	 * Matches names such as aoisora_X_setting.bin, with group 1 capturing the text between the
	 * prefix and the suffix.
	 */
	public static final Pattern SETTING_FILE_PATTERN = Pattern.compile("aoisora_(.+)_setting.bin");

	// 検査例外を宣言せずにそのまま投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
