package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

/**
 * 受け取った値をそのままFileListActivityに渡すリスナー。
 * 
 */
final class ParamForwardClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final String path;
	private final int intArg1;
	private final int intArg2;
	private final long timestamp;
	private final int intArg3;
	private final int intArg4;
	private final String string1;
	private final int intArg5;
	private final String string2;
	private final String string3;

	/**
	 * All arguments are captured when the dialog is built and passed to openShiori in this exact
	 * order. The compiler cannot catch a swap between two ints or two strings, so keep both
	 * signatures aligned.
	 */
	ParamForwardClickListener(FileListActivity activity, String path,
			int intArg1, int intArg2, long timestamp, int intArg3,
			int intArg4, String string1, int intArg5, String string2,
			String string3) {
		this.activity = activity;
		this.path = path;
		this.intArg1 = intArg1;
		this.intArg2 = intArg2;
		this.timestamp = timestamp;
		this.intArg3 = intArg3;
		this.intArg4 = intArg4;
		this.string1 = string1;
		this.intArg5 = intArg5;
		this.string2 = string2;
		this.string3 = string3;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileListActivity.openShiori(this.activity, this.path,
				this.intArg1, this.intArg2, this.timestamp, this.intArg3,
				this.intArg4, this.string1, this.intArg5, this.string2,
				this.string3);
	}
}
