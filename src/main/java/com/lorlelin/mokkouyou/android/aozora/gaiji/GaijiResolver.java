package com.lorlelin.mokkouyou.android.aozora.gaiji;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * テキストを走査して外字注記を検出し、対応する文字に置換する。JIS外字は面・区・点
 * から別途用意したテーブルで引く。対象は1面と2面のみ。
 */
public final class GaijiResolver {
	private static GaijiResolver instance;
	public static Pattern gaijiPattern = Pattern.compile("※［＃.*?([12])-([0-9]{1,2})-([0-9]{1,2})］");
	public static Pattern unicodeNotePattern = Pattern
			.compile("［＃「([^」]+)」は.*?[UＵ][nｎNＮ][iｉIＩ][cｃCＣ][oｏＯO][dｄＤD][eｅEＥ] *[=＝] *\"?([^\"]+?)\"?］");

	HashMap codeMap = new HashMap();
	HashMap plane2Chars = new HashMap();

	private GaijiResolver() {
		populateCodeMap();
		populateTable();
	}

	/**
	 * 引数に渡された文字列に含まれる外字注記を、対応する文字に置換する。またテキスト中
	 * に与えられたUnicodeの注記に合わせて文字を置換する。
	 * 
	 * @param text
	 *            置換対象の文字列
	 * @return 置換された後の文字列
	 */
	public static final String replaceGaiji(final String text) {
		String result = text;
		if (instance == null) {
			instance = new GaijiResolver();
		}
		// JIS外字注記を面・区・点から引いた文字に置換する
		Matcher matcher = gaijiPattern.matcher(result);
		HashMap replaceMap = new HashMap();
		while (matcher.find()) {
			String key = matcher.group();
			// String.replace below already covers every repeat of a note, so each distinct note is
			// looked up once.
			if (replaceMap.containsKey(key))
				continue;
			String plane = matcher.group(1);
			String code = toJisCode(matcher.group(2), matcher.group(3));
			Integer jisChar = null;
			if (code != null) {
				if ("1".equals(plane)) {
					jisChar = (Integer) instance.codeMap.get(code);
				} else if ("2".equals(plane)) {
					jisChar = (Integer) instance.plane2Chars.get(code);
				}
			}
			if (jisChar != null) {
				replaceMap.put(matcher.group(), jisChar);
			}
		}
		if (!replaceMap.isEmpty())
			for (Iterator it = replaceMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// The table value is cast to a single char.
				result = result.replace((CharSequence) entry.getKey(), "" + (char) ((Integer) entry.getValue()).intValue());
			}

		// Unicodeの注記とその直前の文字を、注記で示された文字に置換する
		matcher = unicodeNotePattern.matcher(result); 
		while (matcher.find()) {
			final String note = matcher.group();
			final String character = matcher.group(1);
			final String code = matcher.group(2);
			String decoded;
			try {
				// Lower-casing lets "U+" match the "u+" check below.
				decoded = toHalfWidth(code).toLowerCase();
				if (decoded.startsWith("u+")) {
					decoded = decoded.replace("u+", "0x");
				} else if (decoded.startsWith("#") || decoded.startsWith("＃")) {
					decoded = "0x" + decoded.substring(1);
				} else if (!decoded.startsWith("0x")) {
					decoded = "0x" + decoded;
				}
				// By this point every form (U+, #, bare hex) has been turned into "0x…", which
				// Integer.decode reads as hex.
				int unicodeChar = Integer.decode(toHalfWidth(decoded));
				if (result.lastIndexOf(character, result.indexOf(note)) < 0)
					break;

				// Replaces only the annotated character when it sits directly before the note, and
				// does so at every such spot.
				result = result.replace(character + note, "" + (char) unicodeChar);
			} catch (Exception e) {
				ErrorLog.report();
				break;
			}
		}

		return result;
	}

	/**
	 * 指定した文字列に含まれる全角の英数字と「＋」を半角に変換する。
	 * 
	 * @param string
	 *            変換元文字列
	 * @return 変換後文字列
	 */
	private static String toHalfWidth(final String string) {
		StringBuilder builder = new StringBuilder(string);
		for (int i = 0; i < builder.length(); i++) {
			final char c = builder.charAt(i);
			if ((c >= '０' && c <= '９') || (c >= 'Ａ' && c <= 'Ｚ')
					|| (c >= 'ａ' && c <= 'ｚ')) {
				// 65248 (0xFEE0) is the distance from full-width to ASCII, so 'Ａ' (0xFF21) becomes
				// 'A' (0x41).
				builder.setCharAt(i, (char) (c - 65248));
			} else if (c == '＋') {
				builder.setCharAt(i, '+');
			}
		}
		return builder.toString();
	}

	/**
	 * 指定された区・点をつなげて16進の文字コードに変換する。
	 * 
	 * @param ku
	 *            区を表す数字の文字列
	 * @param ten
	 *            点を表す数字の文字列
	 * @return Hexに変換された文字コード。数値でなければnull
	 */
	private static String toJisCode(final String ku, final String ten) {
		String result;
		try {
			int kuInt = Integer.parseInt(ku);
			int tenInt = Integer.parseInt(ten);
			// Adds 0x20 to ku and ten and joins them as hex; for example ku 16, ten 1 gives "30" +
			// "21", so "3021". Any value from 0 to 99 gives two hex digits.
			result = Integer.toHexString((kuInt + 0x20)) + Integer.toHexString((tenInt + 0x20));
		} catch (Exception e) {
			return null;
		}

		return result.toUpperCase();
	}
}
