/*
 * When its progress dialog is cancelled, cancels the file-loading task with interruption, which
 * leads to FileLoadTask.onCancelled.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

final class ProgressCancelListener implements OnCancelListener {
	final FileLoadTask task;

	ProgressCancelListener(FileLoadTask task){
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}


}
