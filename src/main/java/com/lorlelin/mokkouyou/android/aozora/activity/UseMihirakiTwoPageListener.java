/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * useMihirakiTwoPage, committing synchronously each time it changes.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class UseMihirakiTwoPageListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	UseMihirakiTwoPageListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("useMihirakiTwoPage", isChecked).commit();
	}
}
