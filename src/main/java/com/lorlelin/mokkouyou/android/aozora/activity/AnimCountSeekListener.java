/*
 * Saves the animation-count seek bar's position as the numberOfAnim preference, offset by five.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.SeekBar;

final class AnimCountSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SettingOperateActivity activity;

    AnimCountSeekListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change is stored at once, whether the user moved the bar or not; progress 0 saves
        // 5 and progress 10 saves 15.
        activity.preferences.edit().putInt("numberOfAnim", progress + 5).commit();
    }
}
