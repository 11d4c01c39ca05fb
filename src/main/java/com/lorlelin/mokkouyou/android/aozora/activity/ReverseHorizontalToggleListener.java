/*
 * Mirrors the reverse-at-horizontal switch into the reverseAtHorizontal boolean preference,
 * committing each change synchronously whether the user or code toggled it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ReverseHorizontalToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SettingOperateActivity activity;

    ReverseHorizontalToggleListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("reverseAtHorizontal", isChecked).commit();
    }
}
