package com.lorlelin.mokkouyou.android.aozora.util;

import android.view.KeyEvent;

/**
 * Names of key codes, for the key binding settings.
 */
public final class KeyNames {

	/**
	 * @return the key's name without "KEYCODE_", or an empty name for keys it cannot name
	 */
	public static String keyName(int keyCode) {
		String name = KeyEvent.keyCodeToString(keyCode);
		if (name.startsWith("KEYCODE_")) {
			return name.substring("KEYCODE_".length());
		}
		return "";
	}
}
