/*
 * Saves useMihirakiLeft when its box changes, and when that box is cleared makes sure the other
 * checkbox passed in is checked.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class UseMihirakiLeftListener implements CheckBox.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	private final CheckBox checkBox;
	
	UseMihirakiLeftListener(SettingApplicationActivity a, CheckBox cb) {
		super();
		activity = a;
		checkBox = cb;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("useMihirakiLeft", isChecked).commit();
		if (!isChecked) {
			// setChecked runs any change listener on that other box, which may then save its own
			// setting.
			if (checkBox.isChecked() == false) {
				checkBox.setChecked(true);
			}
		}
	}
}
