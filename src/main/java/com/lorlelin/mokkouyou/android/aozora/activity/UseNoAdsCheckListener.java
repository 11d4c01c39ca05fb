/*
 * Saves the ad-hiding checkbox as the boolean preference use_no_ads on each change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
* アド非表示チェックボックスのリスナ。
*/
final class UseNoAdsCheckListener implements CompoundButton.OnCheckedChangeListener {

	/** 親画面。 */
	final SettingApplicationActivity activity;

	UseNoAdsCheckListener(SettingApplicationActivity activity) {

		this.activity = activity;
	}

	/* (非 Javadoc)
	* @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	*/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		final SettingApplicationActivity parent = activity;

		// The value is only stored; no ad view is touched here, so the change appears wherever
		// use_no_ads is next read.
		parent.preferences.edit().putBoolean("use_no_ads", isChecked).commit();
	}
}
