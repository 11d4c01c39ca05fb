/*
 * Stores the checked state of a settings toggle in the activity's shared preferences under
 * try_to_resume, committing synchronously on every change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class TryToResumeListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	
	TryToResumeListener(SettingApplicationActivity a) {
		super();
		activity = a;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("try_to_resume", isChecked).commit();
	}
}
