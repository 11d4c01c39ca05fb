/*
 * Opens SettingBackupActivity with request code 6, so any result comes back to the main settings
 * activity's onActivityResult under that code.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenBackupSettingListener implements View.OnClickListener {
    final SettingMainActivity activity;

    OpenBackupSettingListener(SettingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, SettingBackupActivity.class);
        activity.startActivityForResult(intent, 6);
    }
}
