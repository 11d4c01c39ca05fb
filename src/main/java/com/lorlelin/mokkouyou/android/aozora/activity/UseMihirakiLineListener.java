/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * useMihirakiLine, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class UseMihirakiLineListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	UseMihirakiLineListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("useMihirakiLine", isChecked).commit();
	}
}
