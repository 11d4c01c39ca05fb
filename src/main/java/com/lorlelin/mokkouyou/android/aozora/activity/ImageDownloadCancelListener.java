/*
 * Cancel handler for the image download dialog. It cancels the task, interrupting it if it is
 * running, and clears the activity's progressDialog reference.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class ImageDownloadCancelListener
implements android.content.DialogInterface.OnCancelListener {
	public final void onCancel(DialogInterface dialog) {
	    task.cancel(true);
	    task.activity.progressDialog = null;
	}

    ImageDownloadCancelListener(ImageDownloadTask imageDownloadTask) {
    	task = imageDownloadTask;
    }

    final ImageDownloadTask task;
}
