/*
 * Click handler that moves the given seek bar forward one step; SeekBar clamps progress at its
 * maximum, so further clicks change nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.SeekBar;

final class IncrementProgressListener implements View.OnClickListener {

	final ReadingActivity activity;
	private final SeekBar seekBar;

	IncrementProgressListener(ReadingActivity a, SeekBar sb) {
		super();
		activity = a;
		seekBar = sb;
	}

	public final void onClick(View v) {
		seekBar.incrementProgressBy(1);
	}
}
