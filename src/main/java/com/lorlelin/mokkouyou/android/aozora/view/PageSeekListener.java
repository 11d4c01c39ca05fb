/*
 * Seek bar listener that turns user drags into zoom changes on a PageView.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

final class PageSeekListener implements OnSeekBarChangeListener {
	final PageView view;

	PageSeekListener(PageView view){
		this.view = view;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Programmatic progress changes are ignored. A user drag sets zoomLevel to the bar's
		// position, turns fitToWidth on and redraws.
		if(fromUser){
			view.zoomLevel = progress;
			view.fitToWidth = true;
			view.invalidate();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
