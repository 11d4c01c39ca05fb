/*
 * Writes the checked state to the "rotateHalfChar" preference. It then calls the activity's
 * updateRotateChars, and the value is committed before that call runs.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class RotateHalfCharCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    RotateHalfCharCheckListener(SettingParseActivity settingParseActivity) {
        this.activity = settingParseActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.preferences.edit().putBoolean("rotateHalfChar", isChecked).commit();
        this.activity.updateRotateChars();
    }
}
