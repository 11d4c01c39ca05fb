/*
 * Each click appends a fixed string to a TextView's existing text. The text is read, extended and
 * set back whole, so repeated clicks keep adding copies.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.TextView;

/**
 * テキストの選択。
 * 
 */
final class AppendTextClickListener implements View.OnClickListener {
	final FileListActivity activity;
	private final TextView textView;
	private final String suffix;

	/** コンストラクタ。どのtextViewに追加するかと、追加する文字列。 */
	AppendTextClickListener(FileListActivity activity, TextView textView,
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
		// getText returns a CharSequence, so toString is needed first; any styling spans on the
		// current text are lost when the plain string is set back.
		String text = textView.getText().toString();
		text += this.suffix;
		textView.setText(text);
	}
}
