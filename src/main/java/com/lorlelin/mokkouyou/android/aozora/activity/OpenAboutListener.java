/*
 * Opens AboutActivity with request code 7, so any result comes back to the main settings
 * activity's onActivityResult under that code.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenAboutListener implements View.OnClickListener {
    final SettingMainActivity activity;

    OpenAboutListener(SettingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivityForResult(intent, 7);
    }
}
