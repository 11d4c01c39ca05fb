/*
 * Starts FontDlActivity from the font settings screen with request code 1, which keeps its result
 * apart from the wallpaper download on the same screen, which uses 2.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class FontDownloadClickListener implements View.OnClickListener {

    final SettingFontActivity activity;

    FontDownloadClickListener(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, FontDlActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
