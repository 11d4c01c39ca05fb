/*
 * Converts the paging-speed seek bar into an animation duration in 100 ms steps, saves it as
 * pagingSpeed and shows it in the label.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.SeekBar;
import android.widget.TextView;

final class PagingSpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView speedLabel;
    final SettingOperateActivity activity;

    PagingSpeedSeekListener(SettingOperateActivity activity, TextView valueView) {
        this.activity = activity;
        speedLabel = valueView;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives 100 and progress 4 gives 500. This also runs when code sets the
        // progress, since fromUser is ignored.
        int speed = (progress + 1) * 100;
        activity.preferences.edit().putInt("pagingSpeed", speed).commit();
        speedLabel.setText(speed + "msec");
    }
}
