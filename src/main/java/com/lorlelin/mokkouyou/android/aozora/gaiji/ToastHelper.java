/*
 * Thin pass-through to Toast.makeText, with one overload for text and one for a string resource;
 * callers still have to call show.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes toasts, as Toast.makeText does.
 */
public final class ToastHelper {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
