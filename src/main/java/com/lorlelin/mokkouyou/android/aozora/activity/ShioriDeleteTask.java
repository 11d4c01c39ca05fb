/*
 * Deletes bookmark rows by id through the content provider, one delete per id, behind a progress
 * dialog stored on the ShioriListActivity. The constructor creates the dialog, onPreExecute
 * configures and shows it, and onPostExecute dismisses it and redraws the list with
 * showShioriList.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.net.Uri;
import android.os.AsyncTask;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.util.List;

final class ShioriDeleteTask extends AsyncTask {
	protected final Object doInBackground(Object params[]) {
		Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		for (int i = 0; i < ids.size(); i++) {
		    // Each id is cast to Long and appended, e.g. id 42 gives ".../shiori/42".
		    Uri itemUri = ContentUris.withAppendedId(uri, (Long) ids.get(i));
		    listActivity.getContentResolver().delete(itemUri, null, null);
		}

		// The result is always true, and onPostExecute does not read it.
		return Boolean.valueOf(true);
	}

	protected final void onPostExecute(Object result) {
		listActivity.progressDialog = DialogUtil.dismissProgressDialog(listActivity.progressDialog);
		ShioriListActivity.showShioriList(listActivity, activity);
	}

	public ShioriDeleteTask(ShioriListActivity shioriListActivity, Activity parentActivity, StringBuilder titles, List idList) {
		super();
		listActivity = shioriListActivity;
		activity = parentActivity;
		this.titles = titles;
		ids = idList;
		listActivity.progressDialog = new ProgressDialog(parentActivity);
	}

	protected final void onCancelled() {
		super.onCancelled();
		// A cancelled task dismisses the dialog but does not redraw the list.
		listActivity.progressDialog = DialogUtil.dismissProgressDialog(listActivity.progressDialog);
	}

	protected final void onPreExecute() {
		listActivity.progressDialog.setIndeterminate(true);
		listActivity.progressDialog.setMessage(activity.getText(R.string.dialog_confirm_delete_progress));
		listActivity.progressDialog.show();
	}

	private Activity activity;
	private StringBuilder titles;
	private List ids;
	final ShioriListActivity listActivity;
}
