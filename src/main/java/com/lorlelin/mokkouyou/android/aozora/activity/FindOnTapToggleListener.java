/*
 * Writes the find-on-tap switch state to the findOnTap boolean preference on every change,
 * committing synchronously so the value is saved when the call returns.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class FindOnTapToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingOperateActivity activity;

    FindOnTapToggleListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("findOnTap", isChecked).commit();
    }
}
