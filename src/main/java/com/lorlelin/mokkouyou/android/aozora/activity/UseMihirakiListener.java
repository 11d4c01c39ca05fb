/*
 * Master switch for the mihiraki options: checking it enables the two-page, line, right and left
 * boxes, clearing it disables them, and the new state is then saved under useMihiraki. Disabling
 * only greys out the four boxes, so their own saved values stay as they were.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class UseMihirakiListener implements CheckBox.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	private final CheckBox mihirakiTwoPageBox;
	private final CheckBox mihirakiLineBox;
	private final CheckBox mihirakiRightBox;
	private final CheckBox mihirakiLeftBox;
	
	UseMihirakiListener(SettingApplicationActivity a, CheckBox twoPageBox, CheckBox lineBox, CheckBox rightBox, CheckBox leftBox) {
		super();
		activity = a;
		mihirakiTwoPageBox = twoPageBox;
		mihirakiLineBox = lineBox;
		mihirakiRightBox = rightBox;
		mihirakiLeftBox = leftBox;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The enabled state of each box always equals isChecked, so the four boxes follow the
		// master box on every change.
		if (isChecked) {
			mihirakiTwoPageBox.setEnabled(true);
			mihirakiLineBox.setEnabled(true);
			mihirakiRightBox.setEnabled(true);
			mihirakiLeftBox.setEnabled(true);
		} else {
			mihirakiTwoPageBox.setEnabled(false);
			mihirakiLineBox.setEnabled(false);
			mihirakiRightBox.setEnabled(false);
			mihirakiLeftBox.setEnabled(false);
		}
		activity.preferences.edit().putBoolean("useMihiraki", isChecked).commit();
	}
}
