/*
 * Dialog button handler that, when pressed, casts the activity's currentView to PageController and
 * jumps to a page with the radioChoice and parityOnly values that the dialog's other listeners
 * stored on the activity.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import com.lorlelin.mokkouyou.android.aozora.view.PageController;

        final class ApplyPictSettingsListener implements DialogInterface.OnClickListener {
            final PictActivity activity;

            ApplyPictSettingsListener(PictActivity activity) {
                super();
                this.activity = activity;
            }

            /**
             * The which argument is ignored, so every button wired to this listener applies the
             * same values; a currentView that is not a PageController throws ClassCastException
             * here.
             */
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                ((PageController) activity.currentView).jumpToPage(
                        activity.radioChoice, activity.parityOnly);
            }
        }
