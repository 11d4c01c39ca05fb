package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import java.io.File;

/**
 * ファイルを開くリスナー。
 * 
 */
final class OpenFileClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final File file;
	private final String name;
	private final boolean flag;
	private final int intArg1;
	private final int intArg2;

	/**
	 * コンストラクタ。
	 */
	OpenFileClickListener(FileListActivity activity, File file, String name,
			boolean flag, int intArg1, int intArg2) {
		this.activity = activity;
		this.file = file;
		this.name = name;
		this.flag = flag;
		this.intArg1 = intArg1;
		this.intArg2 = intArg2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The values were captured when the dialog was built. The button index is ignored, so any
		// button opens the file.
		FileListActivity.launchViewer(this.activity, this.file, this.name,
				this.flag, this.intArg1, this.intArg2);

	}
}
