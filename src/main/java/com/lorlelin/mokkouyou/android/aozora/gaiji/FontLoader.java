/*
 * Turns the saved font path preference into a Typeface, falling back to the system default.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.io.File;

/**
 * Loads the font chosen in the font settings ("fontPath").
 */
public final class FontLoader {

	/**
	 * The file named by "fontPath" if set and present, otherwise Typeface.DEFAULT.
	 */
	public static Typeface load(SharedPreferences prefs) {
		String path = prefs.getString("fontPath", null);
		// A path saved for a file that has since been removed falls through to Typeface.DEFAULT.
		if (path != null && new File(path).exists()) {
			return Typeface.createFromFile(path);
		}
		return Typeface.DEFAULT;
	}
}
