/*
 * Names an Android key code by searching KeyEvent's public constants through reflection.
 */
package com.lorlelin.mokkouyou.android.aozora.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.view.KeyEvent;

/**
 * Names of key codes, for the key binding settings.
 */
public final class KeyNames {

	/**
	 * @return the name of KeyEvent's KEYCODE_ constant for the key without "KEYCODE_", or an empty
	 *         name for keys it cannot name
	 */
	public static String keyName(int keyCode) {
		// Every call scans all the public fields again; nothing is cached.
		for (Field field : KeyEvent.class.getFields()) {
			try {
				// For example, KEYCODE_BACK holds 4, so keyName(4) returns BACK.
				if (field.getName().startsWith("KEYCODE_") && Modifier.isStatic(field.getModifiers())
						&& field.getType() == int.class && field.getInt(null) == keyCode) {
					return field.getName().substring("KEYCODE_".length());
				}
			} catch (IllegalAccessException e) {
			}
		}
		return "";
	}
}
