/*
 * Dialog button handler that deletes the bookmark named by an intent's "shiroId" extra and then
 * reloads the list. If the intent is null or carries no extras, nothing happens. The
 * picture-reader intent built by ShioriItemClickListener uses this same key.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

final class DeleteShioriIntentDialogListener implements DialogInterface.OnClickListener {
    final ShioriListActivity activity;
    private final Intent intent;
    private final Activity hostActivity;

    DeleteShioriIntentDialogListener(ShioriListActivity shioriListActivity, Intent intent,
            Activity activity) {
        this.activity = shioriListActivity;
        this.intent = intent;
        this.hostActivity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.intent != null) {
            Bundle extras = this.intent.getExtras();
            if (extras != null) {
                // getLong returns 0 when the key is absent, so a bundle without "shiroId" still
                // issues the delete, with id 0.
                long id = extras.getLong("shiroId");
                DebugLog.warn();
                this.activity.getContentResolver().delete(
                        ContentUris.withAppendedId(
                                Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori"),
                                id), null, null);
                // The list is rebuilt only after a delete has been issued. The host activity is
                // passed along as the context.
                ShioriListActivity.showShioriList(this.activity, this.hostActivity);
            }
        }
    }
}
