/*
 * Writes the checked state to the "convertYamakakko" boolean preference. It then calls the
 * activity's updateRotateChars, and the value is committed before that call runs.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ConvertYamakakkoCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    ConvertYamakakkoCheckListener(SettingParseActivity settingParseActivity) {
        this.activity = settingParseActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.preferences.edit().putBoolean("convertYamakakko", isChecked).commit();
        this.activity.updateRotateChars();
    }
}
