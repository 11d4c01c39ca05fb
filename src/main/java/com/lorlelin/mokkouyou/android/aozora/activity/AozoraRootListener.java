/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under the key
 * aoisora_root, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class AozoraRootListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	AozoraRootListener(SettingApplicationActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("aoisora_root", isChecked).commit();
	}
}
