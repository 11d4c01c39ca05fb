/*
 * Launches SettingParseActivity for a result with request code 2, the code the main settings
 * screen uses for this screen among its codes 1 to 4.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenParseSettingListener implements View.OnClickListener {

    final SettingMainActivity activity;

    OpenParseSettingListener(final SettingMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, SettingParseActivity.class);
        activity.startActivityForResult(intent, 2);
    }
}
