/*
 * Helpers for text marked up with ［＃…］ notes and 《》 ruby. They strip ruby from titles, read kanji
 * or Arabic numerals, rewrite emphasis-dot notes as ruby, pull heading notes out of a line and
 * group characters by Unicode block. All methods are static and keep no state besides the
 * precompiled patterns.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * テキスト解析用の補助関数。
 */
public final class AozoraTextUtils {

	/**
	 * Each character's index equals its value, so indexOf gives the digit directly and -1 means
	 * the character is not a kanji digit.
	 */
	private static final String KANJI_DIGITS = "〇一二三四五六七八九";

	private static final Pattern BOUTEN = Pattern.compile("［＃「([^」]+)」に傍点］");

	private static final Pattern HEADING_NOTE = Pattern.compile("［＃「([^」]+)」は[^］]*見出し］");

	/**
	 * The optional single character in group 1 must reappear in the end note; for example, ［＃中見出し］
	 * needs ［＃中見出し終わり］.
	 */
	private static final Pattern HEADING_RANGE = Pattern.compile("［＃([^］]?)見出し］(.+?)［＃\\1見出し終わり］");

	private AozoraTextUtils() {
	}

	/**
	 * 行から書名を取り出す。ルビ《》と｜を除き、前後の空白を詰める。null は返さない。
	 */
	public static String extractTitle(final String line) {
		final String title = line.replaceAll("《[^》]*》", "").replace("｜", "")
				.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
		return title;
	}

	/**
	 * 漢数字・全角・半角の数字を数値にする。例: 二 → 2, 十二 → 12, 二十 → 20, ３ → 3。
	 * 
	 * @throws NumberFormatException
	 *             数字でない文字を含むとき
	 */
	public static int parseKanjiNumber(final String s) {
		final String str = s.trim();
		if (str.length() == 0) {
			throw new NumberFormatException(s);
		}
		int value = 0;
		int current = 0;
		for (int i = 0; i < str.length(); i++) {
			final char c = str.charAt(i);
			final int k = KANJI_DIGITS.indexOf(c);
			if (k >= 0) {
				// Digits build up positionally until a 十 or 百 closes them; for example, 三百五 adds
				// 300 and then 5, for a total of 305.
				current = current * 10 + k;
			} else if (Character.isDigit(c)) {
				current = current * 10 + Character.digit(c, 10);
			} else if (c == '十') {
				// A bare 十 counts as one ten, so 十二 gives 10 + 2 = 12.
				value += (current == 0 ? 1 : current) * 10;
				current = 0;
			} else if (c == '百') {
				value += (current == 0 ? 1 : current) * 100;
				current = 0;
			} else {
				throw new NumberFormatException(s);
			}
		}
		return value + current;
	}

	/**
	 * 傍点の注記「X」に傍点 を、直前の X の各文字に﹅のルビを振る記法に置き換える。
	 * 直前に X が無い注記はそのまま残す。
	 */
	public static String boutenToRuby(final String line) {
		// This cheap substring test skips the regex for lines that have no such note.
		if (line.indexOf("傍点］") < 0) {
			return line;
		}
		final StringBuilder sb = new StringBuilder();
		final Matcher m = BOUTEN.matcher(line);
		int last = 0;
		while (m.find()) {
			final String target = m.group(1);
			final String before = line.substring(last, m.start());
			// Only the text since the previous note is checked; for example, 猫［＃「猫」に傍点］ becomes
			// ｜猫《﹅》.
			if (before.endsWith(target)) {
				sb.append(before, 0, before.length() - target.length());
				for (int i = 0; i < target.length(); i++) {
					sb.append('｜').append(target.charAt(i)).append("《﹅》");
				}
			} else {
				sb.append(before).append(m.group());
			}
			last = m.end();
		}
		sb.append(line.substring(last));
		return sb.toString();
	}

	/**
	 * 行中の見出し注記を取り出す。
	 * 
	 * @return {見出しを除いた本文, 見出し} 、見出しが無ければ null
	 */
	public static String[] splitHeading(final String line) {
		Matcher m = HEADING_NOTE.matcher(line);
		if (m.find()) {
			// HEADING_NOTE is tried before HEADING_RANGE, and only the first match in the line is
			// taken.
			return new String[] { line.substring(0, m.start()) + line.substring(m.end()), m.group(1) };
		}
		m = HEADING_RANGE.matcher(line);
		if (m.find()) {
			return new String[] { line.substring(0, m.start()) + m.group(2) + line.substring(m.end()), m.group(2) };
		}
		return null;
	}

	/**
	 * 文字の属するUnicodeブロック。々〆ヶ〇 と互換・拡張漢字は漢字と同じブロックとみなす。
	 */
	public static Character.UnicodeBlock blockOf(final char c) {
		if (c == '々' || c == '〆' || c == 'ヶ' || c == 'ヵ' || c == '〇') {
			return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
		}
		final Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
		if (b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
			return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
		}
		return b;
	}
}
