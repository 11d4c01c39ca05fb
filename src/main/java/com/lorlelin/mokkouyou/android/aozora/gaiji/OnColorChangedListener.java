/*
 * Callback that receives the color chosen in ColorPickerDialog as a packed color int.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

public abstract interface OnColorChangedListener {
	public abstract void onColorChanged(int color);
}
