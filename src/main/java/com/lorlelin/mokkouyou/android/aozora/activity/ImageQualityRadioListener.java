/*
 * Converts the checked image-quality radio id to a number with
 * SettingImageActivity.imageRadioToValue and stores it as the "imageQuality" int preference,
 * committing synchronously.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.RadioGroup;

final class ImageQualityRadioListener implements RadioGroup.OnCheckedChangeListener {

    final SettingImageActivity activity;

    ImageQualityRadioListener(final SettingImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCheckedChanged(RadioGroup group, int id) {
        activity.preferences.edit().putInt("imageQuality", SettingImageActivity.imageRadioToValue(id)).commit();
    }
}
