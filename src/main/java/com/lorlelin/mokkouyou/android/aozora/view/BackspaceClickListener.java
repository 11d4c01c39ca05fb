/*
 * Deletes the last character of the reader's search input on each click.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;

final class BackspaceClickListener implements View.OnClickListener {

	final BookReaderView reader;


	BackspaceClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		CharSequence input = reader.searchInput.getText();
		// Skips empty input, where length() - 1 would be -1 and subSequence would fail.
		if (input.length() > 0) {
			reader.searchInput.setText(input.subSequence(0, input.length() - 1));
		}
	}

}
