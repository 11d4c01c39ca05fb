/*
 * Launches SettingApplicationActivity from the main settings screen with request code 4; the main
 * screen's open buttons use codes 1 to 4, one per settings screen, so each result can be told
 * apart.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenApplicationSettingListener implements View.OnClickListener {

    final SettingMainActivity activity;

    OpenApplicationSettingListener(final SettingMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, SettingApplicationActivity.class);
        activity.startActivityForResult(intent, 4);
    }
}
