/*
 * Saves a font-screen checkbox as the "ruby_adjust" boolean preference, then requests a new layout
 * of the preview, so the preview is laid out again right after the value is stored.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

final class RubyAdjustCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingFontActivity activity;
    private final PreviewView demoView;
    
    RubyAdjustCheckListener(final SettingFontActivity activity, final PreviewView demoView) {
        super(); 
        this.activity = activity;
        this.demoView = demoView;
    }
    
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.preferences.edit().putBoolean("ruby_adjust", isChecked).commit();
        demoView.requestLayout();
    }
}
