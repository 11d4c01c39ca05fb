/*
 * Stores an image-settings checkbox as the "useSurfaceView" boolean preference. When the box is
 * cleared, it also shows a long toast message; checking the box shows nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class SurfaceViewCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingImageActivity activity;

    SurfaceViewCheckListener(final SettingImageActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.preferences.edit().putBoolean("useSurfaceView", isChecked).commit();
        // The preference is saved first, so the choice is kept whether or not the toast is shown.
        if (!isChecked) {
            ToastHelper.makeText(activity, "次回バージョンアップ以降で古い画像Viewerは削除されます。新しい画像Viewerでの不具合がある場合、サイトなどで報告お願いします。", Toast.LENGTH_LONG).show();
        }
    }
}
