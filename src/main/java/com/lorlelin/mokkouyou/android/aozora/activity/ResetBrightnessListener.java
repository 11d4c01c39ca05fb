/*
 * On a dialog button press, puts the window brightness back to the activity's savedBrightness,
 * unchecks the given checkbox and removes pref_def_bright from preferences, undoing what
 * SaveBrightnessListener stores.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.CheckBox;

final class ResetBrightnessListener implements DialogInterface.OnClickListener{
    final PictActivity activity;
    private final CheckBox checkBox;

	ResetBrightnessListener(PictActivity activity, CheckBox checkBox) {
		this.activity = activity;
        this.checkBox = checkBox;
	}

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final WindowManager.LayoutParams lp = activity.getWindow()
                .getAttributes();
        lp.screenBrightness = activity.savedBrightness;
        activity.getWindow().setAttributes(lp);
        // Unchecking the box keeps it in step with the preference removed below, which is
        // committed synchronously.
        checkBox.setChecked(false);
        activity.preferences.edit()
                .remove("pref_def_bright").commit();
    }
}
