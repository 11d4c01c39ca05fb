/*
 * Pressing a dialog button starts an UnzipTask for the archive file. The chosen entry name is the
 * task's only argument, and the task is kept in activity.unzipTask.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import java.io.File;

/**
 * アーカイブ選択用のリスナー。
 * 
 */
final class ArchiveTaskClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final File file;
	private final String name;

	/** コンストラクタ。 */
	ArchiveTaskClickListener(FileListActivity activity, File file, String name) {
		this.activity = activity;
		this.file = file;
		this.name = name;
	}

	/** name（選択されたファイル）を引数にUnzipTaskを実行する。 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// currentDir is read at click time, not when the listener is built, so a folder change
		// made while the dialog is open is picked up.
		activity.unzipTask = new UnzipTask(activity, activity, file,
				activity.currentDir);
		activity.unzipTask.execute(new String[] { name });
	}
}
