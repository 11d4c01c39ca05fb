/*
 * On a dialog button press, stores the window's current screen brightness under pref_def_bright,
 * but only when the checkbox is checked; otherwise any value stored earlier stays as it was.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.CheckBox;

final class SaveBrightnessListener implements DialogInterface.OnClickListener{
        final PictActivity activity;
        private final CheckBox checkBox;

		SaveBrightnessListener(PictActivity activity, CheckBox checkBox) {
			this.activity = activity;
            this.checkBox = checkBox;
		}
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            if (checkBox.isChecked()) {
                // The value saved is the one last applied to the window, for example by
                // BrightnessSeekListener while the bar was moved.
                final WindowManager.LayoutParams lp = activity.getWindow()
                        .getAttributes();
                activity.preferences.edit()
                        .putFloat("pref_def_bright", lp.screenBrightness)
                        .commit();
            }
        }
    }
