/*
 * Opens the shared color picker for the ruby color: it sets selectedColorTarget to 2, preloads the
 * stored "rubyColor" (black when unset), then shows the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.graphics.Color;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ColorPickerDialog;

final class RubyColorButtonListener implements View.OnClickListener {

    final SettingFontActivity activity;
    private final ColorPickerDialog cpd;

    RubyColorButtonListener(final SettingFontActivity activity, final ColorPickerDialog cpd) {
        super();
        this.activity = activity;
        this.cpd = cpd;
    }

    public final void onClick(View v) {
        // The pick listener maps target 2 to "rubyColor", so this must be set before show().
        activity.selectedColorTarget = 2;
        cpd.setColor(activity.preferences.getInt("rubyColor", Color.BLACK));
        cpd.show();
    }
}
