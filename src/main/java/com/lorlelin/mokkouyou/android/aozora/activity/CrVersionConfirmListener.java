package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class CrVersionConfirmListener implements DialogInterface.OnClickListener {

    final SettingBaseActivity activity;

    CrVersionConfirmListener(final SettingBaseActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Runs when the dialog is confirmed. Saving currentVersionCode under "cr_version" is its only effect.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // 設定を更新
        activity.preferences.edit().putInt("cr_version", activity.currentVersionCode).commit();
    }
}
