package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class CrVersionCancelListener implements DialogInterface.OnCancelListener {
    final SettingBaseActivity owner;

    CrVersionCancelListener(SettingBaseActivity owner) {
        this.owner = owner;
    }

    /**
     * Cancelling the dialog still saves owner.currentVersionCode as the cr_version preference.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // ダイアログをキャンセル
    	owner.preferences.edit().putInt("cr_version", owner.currentVersionCode).commit();
    }
}
