/*
 * Saves the keep-screen-on checkbox as the boolean preference keep_screen on each change.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

/**
 * スクリーンを消灯しないチェックボックスリスナ。
 */
final class KeepScreenCheckListener implements CompoundButton.OnCheckedChangeListener {

    /** 親画面。 */
    final SettingApplicationActivity activity;

    KeepScreenCheckListener(SettingApplicationActivity activity) {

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

        final SettingApplicationActivity parent = activity;

        // Only the preference changes here. The current window's screen-on flag is not touched, so
        // the effect depends on code that reads keep_screen later.
        parent.preferences.edit().putBoolean("keep_screen", isChecked)
                .commit();
    }
}
