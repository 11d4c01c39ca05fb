/*
 * Sends the text of the reader's search box as an ACTION_SEARCH intent, with the untrimmed text in
 * SearchManager.QUERY, through a chooser titled 選択, then closes the reader's search popup.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

/**
 * Sends the typed text as a search intent through a chooser.
 */
final class SearchIntentClickListener implements View.OnClickListener {

	final BookReaderView reader;


	SearchIntentClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		String query = reader.searchInput.getText().toString();
		// Whitespace-only input is ignored and the popup stays open.
		if (query.trim().length() != 0) {
			Intent intent = new Intent(Intent.ACTION_SEARCH);
			intent.putExtra(SearchManager.QUERY, query);
			// If no app handles the search, a toast is shown. The popup closes either way.
			try {
				// createChooser makes the system show an app picker even when a default handler is
				// set. It is started from the reader's context.
				reader.getContext().startActivity(Intent.createChooser(intent, "選択"));
			} catch (ActivityNotFoundException e) {
				ToastHelper.makeText(reader.getContext(), R.string.intentNotFoundMessage, Toast.LENGTH_LONG).show();
			}
			reader.searchPopup.dismiss();
		}
	}

}
