/*
 * Mirrors the kidoku check box into the kidoku boolean preference, committing each change
 * synchronously whether the user or code toggled it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class KidokuToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    KidokuToggleListener(SettingParseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("kidoku", isChecked).commit();
    }
}
