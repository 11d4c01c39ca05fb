/*
 * Image viewer variant whose isLandscape returns true, enabling the landscape menu.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

public class PictRevHActivity extends PictActivity {
	@Override
	final boolean isLandscape() {
		return true;
	}
}
