/*
 * Runs a search-suggestion query off the UI thread and shows the result as a two-line list in the
 * searchable activity. The constructor creates the progress dialog, onPreExecute shows it,
 * doInBackground stores the cursor on the activity, and onPostExecute dismisses the dialog and
 * binds the cursor. Results travel only through the activity's cursor and progressDialog fields.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.os.AsyncTask;
import android.widget.SimpleCursorAdapter;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.provider.AoisoraSearchSuggestion;

final class SearchSuggestionTask extends AsyncTask<String, Void, Void> {

	final SearchableActivity activity;
	SearchableActivity context;
	
	public SearchSuggestionTask(SearchableActivity a, SearchableActivity searchableActivity) {
		super();
		activity = a;
		context = searchableActivity;
		activity.progressDialog = new ProgressDialog(searchableActivity);
	}

	@Override
	protected final Void doInBackground(String... params) {
		// Only the first parameter is read, so execute needs at least one string.
		String query = params[0];
		// The query text is the only selection argument; projection, selection and sort order are
		// left to the provider.
		activity.cursor = activity.managedQuery(AoisoraSearchSuggestion.fileUri, null, null, new String[] {query}, null);
		return null;
	}
	
	@Override
	protected final void onCancelled() {
		super.onCancelled();
		// Cancellation dismisses the dialog but leaves the list adapter unchanged.
		activity.progressDialog = DialogUtil.dismissProgressDialog(activity.progressDialog);
	}
	
	@Override
	protected final void onPostExecute(Void result) {
		activity.progressDialog = DialogUtil.dismissProgressDialog(activity.progressDialog);
		// Suggestion text fills the first line of each row and the intent data column fills the
		// second.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, android.R.layout.two_line_list_item, activity.cursor
				, new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA}
				, new int[] {android.R.id.text1, android.R.id.text2});
		activity.setListAdapter(adapter);
	}

	@Override
	protected final void onPreExecute() {
		activity.progressDialog.setIndeterminate(true);
		activity.progressDialog.show();
	}
}
