/*
 * Saves the time-display checkbox as disp_time and enables or disables a linked checkbox to match.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 時間表示のチェックボックスの変更リスナ。
 */
final class DispTimeCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Parent screen whose preferences receive the value.
     */
    final SettingApplicationActivity activity;

    /** 有効・無効を切り替えるチェックボックス。 */
    private final CheckBox checkBox;

    DispTimeCheckListener(SettingApplicationActivity activity, CheckBox checkBox) {

        this.activity = activity;
        this.checkBox = checkBox;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
     * (android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {

        activity.preferences.edit().putBoolean("disp_time", isChecked).commit();
        // The linked checkbox can be used only while time display is on. Its checked state, and
        // anything it has stored, stay as they were while it is disabled.
        checkBox.setEnabled(isChecked);
    }
}
