/*
 * Mirrors the jisage check box into the jisage boolean preference, committing each change
 * synchronously whether the user or code toggled it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class JisageToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    JisageToggleListener(SettingParseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("jisage", isChecked).commit();
    }
}
