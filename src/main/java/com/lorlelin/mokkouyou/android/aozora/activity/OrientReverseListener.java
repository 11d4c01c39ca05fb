/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * orient_reverse, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class OrientReverseListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	OrientReverseListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("orient_reverse", isChecked).commit();
	}
}
