/*
 * Saves the rotate-adjust checkbox on the font settings screen as the "adjustRatate" boolean
 * preference, then requests a new layout of the preview view.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

final class AdjustRotateCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingFontActivity activity;
    private final PreviewView demoView;

    AdjustRotateCheckListener(final SettingFontActivity activity, final PreviewView demoView) {
        super();
        this.activity = activity;
        this.demoView = demoView;
    }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // commit() writes synchronously, so the new value is stored before the preview layout
        // request on the next line.
        activity.preferences.edit().putBoolean("adjustRatate", isChecked).commit();
        demoView.requestLayout();
    }
}
