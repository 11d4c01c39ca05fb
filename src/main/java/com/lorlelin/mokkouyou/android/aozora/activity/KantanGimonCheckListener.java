/*
 * Saves a font-screen checkbox as the "kantanGimon" boolean preference, then requests a new layout
 * of the preview, so the preview is laid out again right after the value is stored.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

final class KantanGimonCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFontActivity activity;
    private final PreviewView demoView;

    KantanGimonCheckListener(final SettingFontActivity activity, final PreviewView demoView) {
        super();
        this.activity = activity;
         this.demoView = demoView;
   }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.preferences.edit().putBoolean("kantanGimon", isChecked).commit();
        demoView.requestLayout();
    }
}
