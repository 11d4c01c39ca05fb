/*
 * Button handler for the brightness dialog that returns the reading window to the activity's
 * savedBrightness and forgets the default that SaveReadingBrightnessListener stores.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.CheckBox;

final class ResetReadingBrightnessListener implements DialogInterface.OnClickListener {
	final ReadingActivity activity;
	private final CheckBox checkBox;

	ResetReadingBrightnessListener(ReadingActivity a, CheckBox cb) {
		super();
		activity = a;
		checkBox = cb;
	}

	/**
	 * Restores the activity's saved brightness, unticks the save box, and removes the stored
	 * default so it no longer applies.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = activity.savedBrightness;
		activity.getWindow().setAttributes(params);
		checkBox.setChecked(false);
		// The key must match the one SaveReadingBrightnessListener writes; commit writes
		// synchronously before onClick returns.
		activity.preferences.edit().remove("pref_def_bright").commit();
	}
}
