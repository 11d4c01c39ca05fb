/*
 * Closes the reader's search popup on click, using whichever popup the reader holds at that
 * moment.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

	final BookReaderView reader;


	DismissClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		reader.searchPopup.dismiss();
	}

}
