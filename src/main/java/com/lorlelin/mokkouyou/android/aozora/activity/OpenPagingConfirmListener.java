/*
 * Launches PagingConfirmActivity with plain startActivity, so, unlike the request-code launches,
 * no result is delivered back to the operate settings screen.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

final class OpenPagingConfirmListener implements View.OnClickListener {
    final SettingOperateActivity activity;

    OpenPagingConfirmListener(SettingOperateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent patternActivity = new Intent(activity, PagingConfirmActivity.class);
        activity.startActivity(patternActivity);
    }
}
