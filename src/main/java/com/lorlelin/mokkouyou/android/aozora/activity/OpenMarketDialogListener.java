/*
 * Handles the positive button of the version dialog that VersionCheckTask builds, opening the
 * app's market details page through a view intent.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class OpenMarketDialogListener implements DialogInterface.OnClickListener {
    final VersionCheckTask task;

    OpenMarketDialogListener(VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=APP_PACKAGE_ID");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The market page is started from the task's main activity. If no store app handles the
        // market scheme, ActivityNotFoundException is caught and shown as a long toast on the
        // task's settingActivity context.
        try {
            task.mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.makeText(task.settingActivity, "Market not found!", Toast.LENGTH_LONG).show();
        }
    }
}
