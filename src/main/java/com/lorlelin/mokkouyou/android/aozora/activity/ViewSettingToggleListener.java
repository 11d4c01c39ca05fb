/*
 * Copies a toggle's checked state into the static ReadingPosition.enabled flag, so the change
 * reaches all code that reads that flag and lasts beyond this activity; no state is written on the
 * activity itself.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

import com.lorlelin.mokkouyou.android.aozora.view.ReadingPosition;

        final class ViewSettingToggleListener implements
                CompoundButton.OnCheckedChangeListener {
            final PictActivity activity;

            ViewSettingToggleListener(PictActivity activity) {
                super();
                this.activity = activity;
            }

            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                    boolean isChecked) {
                ReadingPosition.enabled = isChecked;
            }
        }
