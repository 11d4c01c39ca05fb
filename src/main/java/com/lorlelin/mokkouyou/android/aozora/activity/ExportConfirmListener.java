/*
 * On the export confirmation's OK, creates and starts an ExportSettingTask from the state held by
 * the ExportClickListener that built the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class ExportConfirmListener implements DialogInterface.OnClickListener {

	/** 親リスナ */
	final ExportClickListener clickListener;

	/**
	 * @param clickListener
	 *            親リスナ。
	 */
	ExportConfirmListener(ExportClickListener clickListener) {

		this.clickListener = clickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The backup activity is passed twice: once as owner of progressDialog and aoisoraDir, and
		// once as the context for texts and toasts. The task is kept in that activity's exportTask
		// field.
		ExportClickListener parent = clickListener;

		// エクスポートタスク
		parent.backupActivity.exportTask = new ExportSettingTask(parent.backupActivity,
				parent.backupActivity, parent.settingOnly, parent.prefs);
		// An AsyncTask runs only once, so each OK press builds a new task and replaces the
		// reference in exportTask.
		parent.backupActivity.exportTask.execute();
	}
}
