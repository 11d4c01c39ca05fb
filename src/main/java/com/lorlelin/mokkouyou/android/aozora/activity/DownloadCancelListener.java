/*
 * Cancels the font download when its progress dialog is cancelled; cancel(true) may interrupt the
 * worker thread, and the task's onCancelled then removes unfinished files.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final FontDownloadTask task;

    DownloadCancelListener(final FontDownloadTask downloadTask) {
        this.task = downloadTask;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        task.cancel(true);
    }
}
