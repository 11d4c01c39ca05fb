/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * confirmShiori, committing synchronously each time it changes.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ConfirmShioriListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	ConfirmShioriListener(SettingApplicationActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("confirmShiori", isChecked).commit();
	}
}
