package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

/**
 * フォルダ表示ボタン選択用のリスナー。
 * 
 */
final class ShowFolderClickListener implements View.OnClickListener {
	final FileListActivity activity;

	/** コンストラクタ。 */
	ShowFolderClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * フォルダ表示ボタン選択時、フォルダ表示に切り替え。 {@inheritDoc}
	 */
	@Override
	public final void onClick(View view) {
		// As in ShowListClickListener, favListMode is cleared first, so showInternalDirectory already sees it
		// as false.
		this.activity.favListMode = false;
		this.activity.showInternalDirectory();
	}
}
