package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

/**
 * ファイルパスの選択用のリスナー。
 * 
 */
final class DirectoryChoiceClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final String[] paths;

	/** コンストラクタ。 */
	DirectoryChoiceClickListener(FileListActivity activity, String[] paths) {
		this.activity = activity;
		this.paths = paths;
	}

	/** 選択されたフォルダを表示する。 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			// which indexes paths directly, so the dialog items must follow the order of paths. An
			// index out of range ends in the same toast through the catch.
			String path = this.paths[which];
			File f = new File(path);
			// A missing path and a plain file get the same toast. internalMode and currentDir
			// change only when a folder is opened.
			if ((!f.exists()) || (f.isFile())) {
				ToastHelper.makeText(this.activity,
						"フォルダが存在しません", Toast.LENGTH_LONG)
						.show();
			} else {
				this.activity.internalMode = false;
				this.activity.currentDir = f;
				FileListActivity.openDirectory(this.activity, this.activity.currentDir);
			}
		} catch (Exception e) {
			ToastHelper.makeText(this.activity,
					"フォルダが存在しません", Toast.LENGTH_LONG).show();
		}
	}
}
