/*
 * Saves an image-settings checkbox as the "bottomPaging" boolean preference on every check change,
 * using a synchronous commit(); no view is refreshed afterwards.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class BottomPagingCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingImageActivity activity;

    BottomPagingCheckListener(final SettingImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.preferences.edit().putBoolean("bottomPaging", isChecked).commit();
    }
}
