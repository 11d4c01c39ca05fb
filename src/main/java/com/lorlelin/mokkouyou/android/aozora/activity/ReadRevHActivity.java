/*
 * Text reader variant whose isLandscape override returns true, marking landscape layout.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

public class ReadRevHActivity extends ReadingActivity {
	@Override
	final boolean isLandscape() {
		return true;
	}
}
