/*
 * Starts a web search for the search input's text on click and then closes the popup; blank input
 * starts nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

final class WebSearchClickListener implements View.OnClickListener {

	final BookReaderView reader;


	WebSearchClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		String query = reader.searchInput.getText().toString();
		if (query.trim().length() != 0) {
			intent.putExtra(SearchManager.QUERY, query);
			// The untrimmed text is passed as the query, and the popup closes only after the
			// search activity has been started.
			reader.getContext().startActivity(intent);
			reader.searchPopup.dismiss();
		}
	}

}
