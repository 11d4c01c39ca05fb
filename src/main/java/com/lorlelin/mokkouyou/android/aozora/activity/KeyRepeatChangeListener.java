/*
 * Saves the key-repeat switch as the useKeyRepeat boolean preference on each change, committing
 * synchronously. No other control on screen is enabled or hidden in response.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class KeyRepeatChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingOperateActivity activity;

    KeyRepeatChangeListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.preferences.edit().putBoolean("useKeyRepeat", isChecked).commit();
    }
}
