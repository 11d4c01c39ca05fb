/*
 * A click replaces a TextView's whole content with a fixed string, whereas the append listeners
 * add to what is already there.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.TextView;

/**
 * 用語選択。
 * 
 */
final class SetTextClickListener implements View.OnClickListener {
	final FileListActivity activity;
	private final String text;
	private final TextView textView;

	/** コンストラクタ。 */
	SetTextClickListener(FileListActivity activity, String text,
			TextView textView) {
		this.activity = activity;
		this.text = text;
		this.textView = textView;
	}

	/**
	 * textViewに文字列を設定する。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(View view) {
		// Any text the user typed before is discarded, not kept.
		textView.setText(text);
	}
}
