/*
 * Opens the shared color picker for the background color: it sets the activity's
 * selectedColorTarget to 3, preloads the stored "bgColor" (white when unset), then shows the
 * dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.graphics.Color;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ColorPickerDialog;

final class BackgroundColorButtonListener implements View.OnClickListener {

    final SettingFontActivity activity;
    private final ColorPickerDialog cpd;

    BackgroundColorButtonListener(final SettingFontActivity activity, final ColorPickerDialog cpd) {
        super();
        this.activity = activity;
        this.cpd = cpd;
    }

    public final void onClick(View v) {
        // FontColorPickListener sends any target other than 1 or 2 to "bgColor", so 3 routes the
        // pick here.
        activity.selectedColorTarget = 3; // 背景色
        cpd.setColor(activity.preferences.getInt("bgColor", Color.WHITE));
        cpd.show();
    }
}
