/*
 * Applies the seek bar position to the reading window's brightness at once, on every change,
 * whether the user or code made it. The touch start and stop callbacks do nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

final class ReadingBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ReadingActivity activity;
	
	ReadingBrightnessSeekListener(ReadingActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Progress p gives (p+2)/20, so 0 gives 0.1 and 8 gives 0.5. The value never reaches zero.
		params.screenBrightness = (float)(progress+2) / 20;
		// The new brightness takes effect only when params is written back with setAttributes.
		activity.getWindow().setAttributes(params);
	}
	
	public final void onStartTrackingTouch(SeekBar seekbar) {
	}
	
	public final void onStopTrackingTouch(SeekBar seekbar) {
	}
}
