package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class UseMihirakiListener implements CheckBox.OnCheckedChangeListener {
	
	final SettingApplicationActivity activity;
	private final CheckBox mihirakiLeftBox;
	private final CheckBox mihirakiRightBox;
	private final CheckBox mihirakiLineBox;
	private final CheckBox mihirakiTwoPageBox;
	
	UseMihirakiListener(SettingApplicationActivity a, CheckBox cb, CheckBox cb2, CheckBox cb3, CheckBox cb4) {
		super();
		activity = a;
		mihirakiLeftBox = cb;
		mihirakiRightBox = cb2;
		mihirakiLineBox = cb3;
		mihirakiTwoPageBox = cb4;
	}
	
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The four sub-option boxes are enabled only while the main option is ticked. Disabling
		// them leaves their stored values unchanged.
		if (isChecked) {
			mihirakiLeftBox.setEnabled(true);
			mihirakiRightBox.setEnabled(true);
			mihirakiLineBox.setEnabled(true);
			mihirakiTwoPageBox.setEnabled(true);
		} else {
			mihirakiLeftBox.setEnabled(false);
			mihirakiRightBox.setEnabled(false);
			mihirakiLineBox.setEnabled(false);
			mihirakiTwoPageBox.setEnabled(false);
		}
		// The preference is saved after the boxes are updated.
		activity.preferences.edit().putBoolean("useMihiraki", isChecked).commit();
	}
}
