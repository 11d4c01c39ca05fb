/*
 * Writes the checked state of a settings checkbox to the "replaceKantan" boolean preference,
 * committing on each toggle so the value is stored at once.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ReplaceKantanCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    ReplaceKantanCheckListener(SettingParseActivity settingParseActivity) {
        this.activity = settingParseActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.preferences.edit().putBoolean("replaceKantan", isChecked).commit();
    }
}
