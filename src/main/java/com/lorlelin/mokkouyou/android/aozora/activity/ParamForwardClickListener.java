package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

/**
 * 受け取った値をそのままFileListActivityに渡すリスナー。
 * 
 */
final class ParamForwardClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final String path;
	private final int baseOrientation;
	private final int line;
	private final long id;
	private final int baseLine;
	private final int baseIndex;
	private final String encode;
	private final int horizontal;
	private final String strEven;
	private final String strOdd;

	/**
	 * All arguments are captured when the dialog is built and passed to openShiori in this exact
	 * order. The compiler cannot catch a swap between two ints or two strings, so keep both
	 * signatures aligned.
	 */
	ParamForwardClickListener(FileListActivity activity, String path,
			int baseOrientation, int line, long id, int baseLine,
			int baseIndex, String encode, int horizontal, String strEven,
			String strOdd) {
		this.activity = activity;
		this.path = path;
		this.baseOrientation = baseOrientation;
		this.line = line;
		this.id = id;
		this.baseLine = baseLine;
		this.baseIndex = baseIndex;
		this.encode = encode;
		this.horizontal = horizontal;
		this.strEven = strEven;
		this.strOdd = strOdd;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileListActivity.openShiori(this.activity, this.path,
				this.baseOrientation, this.line, this.id, this.baseLine,
				this.baseIndex, this.encode, this.horizontal, this.strEven,
				this.strOdd);
	}
}
