/*
 * Raises the selected size setting by 5 through FontSizeRange.adjust, which clamps and stores the
 * value, then shows the result and requests a preview layout.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

final class FontSizeUp5Listener implements View.OnClickListener {

    final SettingFontActivity activity;
    private final TextView demoView;
    private final PreviewView previewView;

    FontSizeUp5Listener(final SettingFontActivity activity, final TextView demoView, final PreviewView previewView) {
        super();
        this.activity = activity;
        this.demoView = demoView;
        this.previewView = previewView;
    }

    public final void onClick(View v) {
        int value;

        // Example: a stored value of 28 with a maximum of 30 gives 33, which is clamped to 30.
        value = activity.sizeSetting.adjust(activity.preferences, 5);
        demoView.setText("" + value);
        previewView.requestLayout();
    }
}
