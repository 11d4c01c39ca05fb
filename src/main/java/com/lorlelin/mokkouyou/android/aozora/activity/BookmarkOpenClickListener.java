/*
 * A click opens ShioriListActivity for a result, passing mode as false.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.view.View;

/**
 * 栞を選択。
 * 
 */
final class BookmarkOpenClickListener implements View.OnClickListener {
	final FileListActivity activity;

	/** コンストラクタ。 */
	BookmarkOpenClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * 栞のリストを呼び出す。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(View view) {
		// The intent is built from the clicked view's context but started from the activity, so
		// the result comes back to the activity tagged with request code 1.
		Intent intent = new Intent(view.getContext(),
				ShioriListActivity.class);
		intent.putExtra("mode", false);
		this.activity.startActivityForResult(intent, 1);
	}
}
