/*
 * Launches SettingFontActivity for a result with request code 1, the code the main settings screen
 * uses for the font screen among its codes 1 to 4.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenFontSettingListener implements View.OnClickListener {

    final SettingMainActivity activity;

    OpenFontSettingListener(final SettingMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, SettingFontActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
