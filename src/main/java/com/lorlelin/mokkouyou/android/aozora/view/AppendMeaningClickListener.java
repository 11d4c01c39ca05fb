/*
 * Appends a space and 意味 to the reader's search input on click, replacing the field's text with
 * the longer string.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;

final class AppendMeaningClickListener implements View.OnClickListener {

	final BookReaderView reader;


	AppendMeaningClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		CharSequence input = reader.searchInput.getText();
		reader.searchInput.setText(input + " 意味");
	}

}
