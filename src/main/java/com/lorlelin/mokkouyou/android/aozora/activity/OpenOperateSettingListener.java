/*
 * Launches SettingOperateActivity for a result with request code 3, the code the main settings
 * screen uses for the operation screen among its codes 1 to 4.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenOperateSettingListener implements View.OnClickListener {

    final SettingMainActivity activity;

    OpenOperateSettingListener(final SettingMainActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, SettingOperateActivity.class);
        activity.startActivityForResult(intent, 3);
    }
}
