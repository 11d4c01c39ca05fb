/*
 * Sends the search input's text to a share chooser on click and then closes the search popup;
 * blank or whitespace-only input does nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class ShareClickListener implements View.OnClickListener {

	final BookReaderView reader;


	ShareClickListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onClick(View v) {
		String query = reader.searchInput.getText().toString();
		// Trimming is used only for this check; the text is shared untrimmed.
		if (query.trim().length() != 0) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, query);
			try {
				reader.getContext().startActivity(Intent.createChooser(intent, "選択"));
			} catch (ActivityNotFoundException e) {
				ToastHelper.makeText(reader.getContext(), R.string.intentNotFoundMessage, Toast.LENGTH_LONG).show();
			}
			reader.searchPopup.dismiss();
		}
	}

}
