/*
 * Text reader variant whose isLandscape override returns false, keeping portrait layout.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

public class ReadRevActivity extends ReadingActivity {
	@Override
	final boolean isLandscape() {
		return false;
	}
}
