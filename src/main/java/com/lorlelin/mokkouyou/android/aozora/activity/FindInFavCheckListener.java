/*
 * Saves the find_in_fav checkbox as a boolean preference each time it is toggled.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
 * find_in_fav 設定のチェックボックスのリスナ
 */
final class FindInFavCheckListener implements CompoundButton.OnCheckedChangeListener {

	/** 親画面 */
	final SettingApplicationActivity activity;

	FindInFavCheckListener(SettingApplicationActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The value is committed synchronously through the parent screen's preferences; nothing
		// else is updated here.
		activity.preferences.edit().putBoolean("find_in_fav", isChecked)
				.commit();
	}
}
