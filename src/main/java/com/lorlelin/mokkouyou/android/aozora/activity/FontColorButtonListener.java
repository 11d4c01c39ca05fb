/*
 * Opens the shared color picker for the text color: it sets selectedColorTarget to 1, preloads the
 * stored "fontColor" (black when unset), then shows the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.graphics.Color;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ColorPickerDialog;

final class FontColorButtonListener implements View.OnClickListener {

    final SettingFontActivity activity;
    private final ColorPickerDialog cpd;

    FontColorButtonListener(final SettingFontActivity activity, final ColorPickerDialog cpd) {
        super();
        this.activity = activity;
        this.cpd = cpd;
    }

    public final void onClick(View v) {
        // The target must be set before show(), because the pick listener reads it to decide which
        // key to write.
        activity.selectedColorTarget = 1;
        cpd.setColor(activity.preferences.getInt("fontColor", Color.BLACK));
        cpd.show();
    }
}
