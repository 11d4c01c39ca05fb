/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * useAozoraProvider, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class UseAozoraProviderListener implements CompoundButton.OnCheckedChangeListener {

	final SettingApplicationActivity activity;
	
	UseAozoraProviderListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("useAozoraProvider", isChecked).commit();
	}
}
