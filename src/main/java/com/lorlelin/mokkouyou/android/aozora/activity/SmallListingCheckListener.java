/*
 * Saves the compact file-list checkbox as the boolean preference smallListing on each change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
 * ファイル一覧を小さく表示するチェックボックスのリスナ。
 */
final class SmallListingCheckListener implements CompoundButton.OnCheckedChangeListener {

	/** 親画面。 */
	final SettingApplicationActivity activity;

	/**
	 * @param activity                       親画面。
	 */
	SmallListingCheckListener(
			SettingApplicationActivity activity) {

		this.activity = activity;
	}

	/* (非 Javadoc)
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Only the preference is committed; no list is redrawn here, so the new size applies
		// wherever smallListing is next read.
		activity.preferences.edit()
				.putBoolean("smallListing", isChecked).commit();
	}

}
