package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

/**
 * 更新ボタン選択用のリスナー。
 * 
 */
final class ReloadClickListener implements View.OnClickListener {
	final FileListActivity activity;

	/** コンストラクタ。 */
	ReloadClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/** 更新ボタンが選択された時、表示を更新する。 */
	@Override
	public final void onClick(View view) {
		// Unlike the list and folder buttons, this leaves favListMode to showFavoriteDirs.
		this.activity.showFavoriteDirs();
	}
}
