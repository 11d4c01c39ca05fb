/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * autoContinue; commit writes the value before the callback returns.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class AutoContinueListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	AutoContinueListener(SettingApplicationActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("autoContinue", isChecked).commit();
	}
}
