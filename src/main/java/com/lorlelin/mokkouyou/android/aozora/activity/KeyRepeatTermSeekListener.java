/*
 * Converts the key-repeat seek bar into a repeat interval in 100 ms steps, saves it as
 * keyRepeatTerm and shows it in the label.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.SeekBar;
import android.widget.TextView;

final class KeyRepeatTermSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView termLabel;
    final SettingOperateActivity activity;

    KeyRepeatTermSeekListener(SettingOperateActivity activity, TextView valueView) {
        this.activity = activity;
        termLabel = valueView;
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
        int term = (progress + 1) * 100;
        activity.preferences.edit().putInt("keyRepeatTerm", term).commit();
        termLabel.setText(term + "msec");
    }
}
