/*
 * Writes 1 into the activity's radioChoice when its button becomes checked and ignores unchecking,
 * so the field keeps the last value set by this listener or by the ones for 0 and 2;
 * ApplyPictSettingsListener reads it later.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

        final class PictPageModeOneListener implements CompoundButton.OnCheckedChangeListener {
            final PictActivity activity;

            PictPageModeOneListener(PictActivity activity) {
                super();
                this.activity = activity;
            }

            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    final boolean isChecked) {
                if (isChecked) {
                    activity.radioChoice = 1;
                }
            }
        }
