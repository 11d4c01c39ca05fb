/*
 * Starts WallDlActivity for a result with request code 2, which differs from the code 1 that the
 * font download button uses on the same screen.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class WallDownloadClickListener implements View.OnClickListener {

    final SettingFontActivity activity;

    WallDownloadClickListener(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, WallDlActivity.class), 2);
    }
}
