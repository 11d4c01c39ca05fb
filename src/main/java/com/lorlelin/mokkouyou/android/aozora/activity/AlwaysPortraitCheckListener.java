/*
 * Saves the always-portrait checkbox as the boolean preference alwaysPortrait each time it
 * changes.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
 * 縦画面固定チェックボックスのリスナ。
 */
final class AlwaysPortraitCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	/** 親画面。 */
	final SettingApplicationActivity activity;

	AlwaysPortraitCheckListener(
			SettingApplicationActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		// commit writes synchronously. SettingBaseActivity reads alwaysPortrait and leaves out the
		// rotate menu item (id 3) while it is true.
		activity.preferences.edit()
				.putBoolean("alwaysPortrait", isChecked).commit();
	}
}
