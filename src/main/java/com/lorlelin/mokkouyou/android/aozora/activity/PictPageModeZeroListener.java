/*
 * Writes 0 into the activity's radioChoice when its button becomes checked and ignores unchecking,
 * so the field keeps the last value set among the 0, 1 and 2 listeners for
 * ApplyPictSettingsListener.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

    final class PictPageModeZeroListener implements CompoundButton.OnCheckedChangeListener {
        final PictActivity activity;

        PictPageModeZeroListener(PictActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            if (isChecked) {
                activity.radioChoice = 0;
            }
        }
    }
