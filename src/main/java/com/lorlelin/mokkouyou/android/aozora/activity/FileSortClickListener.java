/*
 * The position chosen in the sort-order dialog is passed straight to the list adapter as its sort
 * order.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

/**
 * 並び順選択。
 * 
 */
final class FileSortClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;

	/** コンストラクタ,どのFileListActivityか紐付ける * */
	FileSortClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * 並び順ダイアログの選択
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The adapter receives the raw zero-based item position, so the dialog's item order has to
		// match the codes that setSortOrder uses.
		activity.adapter.setSortOrder(which);
	}
}
