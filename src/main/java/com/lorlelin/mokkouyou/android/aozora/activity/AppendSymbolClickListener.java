/*
 * Each click appends the same fixed suffix to the end of a TextView's current text and writes the
 * combined string back.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.TextView;

/**
 * 記号の選択。
 * 
 */
final class AppendSymbolClickListener implements View.OnClickListener {
	final FileListActivity activity;
	private final TextView textView;
	private final String suffix;

	/** コンストラクタ。 */
	AppendSymbolClickListener(FileListActivity activity, TextView textView,
			String suffix) {
		this.activity = activity;
		this.textView = textView;
		this.suffix = suffix;
	}

	/**
	 * textViewの末尾に文字列を追加する。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(View view) {
		String text = textView.getText().toString();
		// A null suffix would add the literal text "null", since string concatenation turns null
		// into that word.
		text += this.suffix;
		textView.setText(text);
	}
}
