/*
 * Appends a space and 読み to the reader's search input on click, rebuilding the field's text from
 * its current contents.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;

final class AppendReadClickListener implements View.OnClickListener {

	final BookReaderView reader;


	AppendReadClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		CharSequence input = reader.searchInput.getText();
		reader.searchInput.setText(input + " 読み");
	}

}
