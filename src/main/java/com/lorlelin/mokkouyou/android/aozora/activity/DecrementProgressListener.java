/*
 * Click handler that moves the given seek bar back one step; SeekBar clamps progress at zero, so
 * clicks at the start change nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.SeekBar;

final class DecrementProgressListener implements View.OnClickListener {

	final ReadingActivity activity;
	private final SeekBar seekBar;

	DecrementProgressListener(ReadingActivity activity, SeekBar seekBar) {
		super();
		this.activity = activity;
		this.seekBar = seekBar;
	}

	public final void onClick(View v) {
		seekBar.incrementProgressBy(-1);
	}
}
