/*
 * Receives the color chosen in the shared picker dialog and stores it under a key chosen from the
 * activity's selectedColorTarget. The text, ruby and background color buttons each set that target
 * just before they open the same picker. After storing the color, it requests a new layout of the
 * preview.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import com.lorlelin.mokkouyou.android.aozora.gaiji.OnColorChangedListener;
import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

final class FontColorPickListener implements OnColorChangedListener {

    final SettingFontActivity activity;
    private final PreviewView demoView;

    FontColorPickListener(final SettingFontActivity activity, final PreviewView demoView) {
        super();
        this.activity = activity;
        this.demoView = demoView;
    }

    @Override
    public void onColorChanged(int color) {
        // selectedColorTarget is set by the button that opened the picker: 1 is text, 2 is ruby,
        // anything else is background.
        if (activity.selectedColorTarget == 1)
            activity.preferences.edit().putInt("fontColor", color).commit();
        else if (activity.selectedColorTarget == 2)
            activity.preferences.edit().putInt("rubyColor", color).commit();
        else
            activity.preferences.edit().putInt("bgColor", color).commit();
        // This runs after every branch, so the preview is laid out again whichever color changed.
        demoView.requestLayout();
    }
}
