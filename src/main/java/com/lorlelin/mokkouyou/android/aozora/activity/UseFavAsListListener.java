/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * use_fav_as_list, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class UseFavAsListListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	UseFavAsListListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("use_fav_as_list", isChecked).commit();
	}
}
