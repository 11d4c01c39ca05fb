/*
 * When a size preset radio button is chosen, records its id in the activity, reloads sizeSetting
 * through loadSizeSetting, and shows that setting's current value in the text view.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.RadioGroup;
import android.widget.TextView;

final class FontPresetRadioListener implements RadioGroup.OnCheckedChangeListener {

    final SettingFontActivity activity;
    private final TextView demoView;

    FontPresetRadioListener(final SettingFontActivity activity, final TextView demoView) {
        super();
        this.activity = activity;
        this.demoView = demoView;
    }

    public final void onCheckedChanged(RadioGroup group, int id) {
        activity.selectedSizeRadioId = id;
        // Replacing sizeSetting here means the +/- size buttons then adjust the newly chosen
        // preset.
        activity.sizeSetting = activity.loadSizeSetting(activity.preferences);
        // currentValue holds the preset's stored size, as loadSizeSetting reads it.
        demoView.setText("" + activity.sizeSetting.currentValue);
    }
}
