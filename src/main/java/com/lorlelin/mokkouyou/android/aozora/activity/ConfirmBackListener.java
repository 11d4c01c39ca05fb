/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * confirmBack, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ConfirmBackListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	ConfirmBackListener(SettingApplicationActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("confirmBack", isChecked).commit();
	}
}
