/*
 * Saves the direct-open checkbox as the boolean preference directOpen on each change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class DirectOpenCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	/** 親アクティビティ */
	final SettingApplicationActivity activity;

	DirectOpenCheckListener(SettingApplicationActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		// The preference is written through the parent screen's preferences and committed at once,
		// so later readers see the new value.
		activity.preferences.edit()
				.putBoolean("directOpen", isChecked).commit();
	}
}
