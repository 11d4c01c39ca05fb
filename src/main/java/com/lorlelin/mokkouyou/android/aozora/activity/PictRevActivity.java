/*
 * Image viewer variant whose isLandscape returns false, like the base class.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

public class PictRevActivity extends PictActivity {
	@Override
	final boolean isLandscape() {
		return false;
	}
}
