/*
 * Links a progress dialog's cancel event to the FileDownloadTask held in task, so backing out of
 * the dialog stops that download.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class FileDownloadCancelListener
implements android.content.DialogInterface.OnCancelListener {
    final FileDownloadTask task;

    FileDownloadCancelListener(FileDownloadTask fileDownloadTask) {
    	task = fileDownloadTask;
    }

    /**
     * Cancelling the progress dialog cancels the download, interrupting its thread if it is
     * running.
     */
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
