/*
 * Handles the neutral button of the version dialog that VersionCheckTask builds, opening the info
 * page in whichever app handles web view intents.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class OpenInfoSiteDialogListener implements DialogInterface.OnClickListener {
    final VersionCheckTask task;

    OpenInfoSiteDialogListener(VersionCheckTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("http://reader-tips.example/info");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // The page is started from the task's main activity. If no app can view it,
        // ActivityNotFoundException is caught and shown as a long toast on the task's
        // settingActivity context instead.
        try {
            task.mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.makeText(task.settingActivity, "Brawser not found!", Toast.LENGTH_LONG).show();
        }
    }
}
