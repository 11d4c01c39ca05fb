/*
 * Turns a seek bar's progress into the window's screen brightness each time progress changes,
 * whether from touch or from code; touch start and stop need no action.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
        final PictActivity activity;

        BrightnessSeekListener(PictActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar,
                final int progress, final boolean fromUser) {
            // The attributes are read, changed and set back because editing the returned
            // LayoutParams has no effect until setAttributes is called.
            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            // The brightness is (progress + 2) / 20, so progress 0 gives 0.1, progress 8 gives 0.5
            // and progress 18 gives 1.0; the offset keeps the lowest step above zero.
            lp.screenBrightness = (progress + 2) / 20f;
            activity.getWindow().setAttributes(lp);
        }
    }
