/*
 * Feeds GaijiResolver.replaceGaiji text with ［＃…］ notes. Notes giving a plane 1 or plane 2 code,
 * or a Unicode code point, become the one character they name, and a note with an unknown code
 * stays as written. A Unicode note met twice still lets later notes be replaced.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.lorlelin.mokkouyou.android.aozora.gaiji.GaijiResolver;

public class GaijiResolverTest {

	@Test
	public void replacesPlaneOnePlaneTwoAndUnicodeNotesAndKeepsUnknownOnes() {
		String text = "※［＃「てへん＋劣」、第3水準1-84-77］と※［＃「口＋世」、第4水準2-1-1］と"
				+ "鴎［＃「鴎」はUnicode=U+9DD7］と※［＃「未知」、第3水準1-99-99］";
		String result = GaijiResolver.replaceGaiji(text);
		assertEquals("\u6318と" + new String(Character.toChars(0x20089)) + "と鷗と※［＃「未知」、第3水準1-99-99］", result);
	}

	@Test
	public void aRepeatedUnicodeNoteLeavesTheNotesAfterItReplaced() {
		String note = "鴎［＃「鴎」はUnicode=U+9DD7］";
		assertEquals("鷗と鷗と\u6451", GaijiResolver.replaceGaiji(note + "と" + note + "と摑［＃「摑」はUnicode=U+6451］"));
	}
}
