package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

/**
 * リスト形式でのZipファイル選択ボタン選択用のリスナー。
 * 
 */
final class ShowListClickListener implements View.OnClickListener {
	final FileListActivity activity;

	/** コンストラクタ。 */
	ShowListClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * 一覧を表示ボタン選択時、一覧表示に切り替え。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(View view) {
		// favListMode is cleared before showSdDirectory runs, so it already sees it as false.
		this.activity.favListMode = false;
		this.activity.showSdDirectory();
	}
}
