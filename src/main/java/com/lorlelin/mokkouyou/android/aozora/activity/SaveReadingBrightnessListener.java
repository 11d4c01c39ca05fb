/*
 * Button handler for the brightness dialog that keeps the window's current brightness as the
 * reading default, under the key that ResetReadingBrightnessListener removes.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.CheckBox;

final class SaveReadingBrightnessListener implements DialogInterface.OnClickListener {
	final ReadingActivity activity;
	private final CheckBox checkBox;

	SaveReadingBrightnessListener(ReadingActivity a, CheckBox cb) {
		super();
		activity = a;
		checkBox = cb;
	}

	public final void onClick(DialogInterface d, int which) {
		// The current window brightness is saved as the default only when the box is ticked.
		// Otherwise the dialog closes and nothing is stored.
		if (checkBox.isChecked()) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			// The live window value is stored, so after seek progress 8 the stored value is 0.5;
			// commit writes synchronously.
			activity.preferences.edit().putFloat("pref_def_bright", params.screenBrightness).commit();
		}
	}
}
