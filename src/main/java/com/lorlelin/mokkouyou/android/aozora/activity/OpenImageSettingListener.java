/*
 * Opens SettingImageActivity with request code 5, so any result comes back to the main settings
 * activity's onActivityResult under that code.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenImageSettingListener implements View.OnClickListener {
    final SettingMainActivity activity;

    OpenImageSettingListener(SettingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, SettingImageActivity.class);
        activity.startActivityForResult(intent, 5);
    }
}
