/*
 * Pressing a dialog button runs a DeleteFileTask for one file, and the task is kept in
 * activity.deleteTask.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import java.io.File;

/**
 * ファイル選択（削除用）。
 * 
 */
final class FileTaskClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final File file;

	/** コンストラクタ。FileListActivityにFileTaskClickListenerを紐付ける* */
	FileTaskClickListener(FileListActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	/** ファイルを選択後OKが選択された時ファイル削除処理DeleteFileTask.execute()をコール。 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// currentDir is read at click time. The button index is not checked, so this listener
		// should be attached only to the confirming button.
		activity.deleteTask = new DeleteFileTask(activity, activity,
				file, activity.currentDir);
		activity.deleteTask.execute();
	}
}
