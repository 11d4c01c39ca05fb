/*
 * Saves the easy-format checkbox as the boolean preference disp_time_easy on each change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
 * 簡易書式のチェックボックスの変更リスナ。
 */
final class DispTimeEasyCheckListener implements CompoundButton.OnCheckedChangeListener {

    /** 親画面。 */
    final SettingApplicationActivity activity;

    DispTimeEasyCheckListener(SettingApplicationActivity activity) {

        this.activity = activity;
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

        // Nothing else changes here. Whether this is enabled is controlled by
        // DispTimeCheckListener, which greys out a linked checkbox when disp_time is off.
        activity.preferences.edit().putBoolean("disp_time_easy", isChecked).commit();
    }
}
