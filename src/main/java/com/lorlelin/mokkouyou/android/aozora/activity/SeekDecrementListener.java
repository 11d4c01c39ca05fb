/*
 * Moves the seek bar down one step per click; SeekBar keeps progress within its range, and a
 * change passes through the bar's change listener, such as BrightnessSeekListener.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.SeekBar;

final class SeekDecrementListener implements View.OnClickListener{
        final PictActivity activity;
        private final SeekBar seekBar;

		SeekDecrementListener(PictActivity activity, SeekBar seekBar) {
			this.activity = activity;
            this.seekBar = seekBar;
		}

        @Override
        public void onClick(final View v) {
            seekBar.incrementProgressBy(-1);
        }
    }
