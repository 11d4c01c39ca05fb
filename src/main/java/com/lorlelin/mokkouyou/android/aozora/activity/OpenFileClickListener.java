/*
 * Holds every argument for FileListActivity.launchViewer and forwards them unchanged when a dialog
 * button is pressed, so the viewer opens only after the user confirms. The dialog and the button
 * index play no part in the call.
 */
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
	private final String zipFilePath;
	private final boolean overrideSetting;
	/**
	 * baseOrientation is captured when the listener is built, so a rotation between showing the
	 * dialog and the click is not reflected.
	 */
	private final int baseOrientation;
	private final int type;

	/**
	 * コンストラクタ。
	 */
	OpenFileClickListener(FileListActivity activity, File file, String zipFilePath,
			boolean overrideSetting, int baseOrientation, int type) {
		this.activity = activity;
		this.file = file;
		this.zipFilePath = zipFilePath;
		this.overrideSetting = overrideSetting;
		this.baseOrientation = baseOrientation;
		this.type = type;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The arguments keep the constructor's order, so a swap between two of them would compile
		// without error.
		FileListActivity.launchViewer(this.activity, this.file, this.zipFilePath,
				this.overrideSetting, this.baseOrientation, this.type);

	}
}
