/*
 * Writes the checked state to the "parseJisX" preference. It then enables or disables the
 * dependent checkbox passed in, so that box can be changed only while this one is checked.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class ParseJisXCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;
    private final CheckBox checkBox;

    ParseJisXCheckListener(SettingParseActivity settingParseActivity, CheckBox checkBox) {
        this.activity = settingParseActivity;
        this.checkBox = checkBox;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.preferences.edit().putBoolean("parseJisX", isChecked).commit();
        this.checkBox.setEnabled(isChecked);
    }
}
