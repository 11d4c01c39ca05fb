/*
 * Handles intents from the system search UI. A search intent lowercases the query and runs
 * SearchSuggestionTask on it; a view intent treats its data string as a file path and opens it
 * directly. Tapping a result row opens the path shown in that row. Opening a readable file shows a
 * menu of options for a directory, a .zip or a .txt file. An unreadable one stores its parent
 * folder and switches to FileListActivity. onPause cancels any running search, asks the suggestion
 * provider to clear itself and dismisses both dialogs.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.provider.AoisoraSearchSuggestion;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;

/**
 * ディスク上のファイル一覧を元にした、SearchManagerからの呼び出し用のActivity。
 *
 */
public class SearchableActivity extends ListActivity {
	SearchSuggestionTask searchTask;
	AlertDialog resultDialog;
	ProgressDialog progressDialog;
	Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.trace();
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {
			DebugLog.trace();
			String query = intent.getStringExtra(SearchManager.QUERY);
			query = query.toLowerCase();
			DebugLog.trace();
			searchTask = new SearchSuggestionTask(this, this);
			searchTask.execute(query);
		} else if (Intent.ACTION_VIEW.equals(action)) {
			DebugLog.trace();
			File book = new File(intent.getDataString());
			openFile(book);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cancel(true) may interrupt a running task. The reference is dropped only when a cancel
		// was actually sent.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
			searchTask = null;
		}
		ContentResolver cResolver = getContentResolver();
		// The clear is requested through a query on clearUri; the returned cursor is not used.
		cResolver.query(AoisoraSearchSuggestion.clearUri, null, null, null,
				null);
		DialogUtil.dismissProgressDialog(progressDialog);
		DialogUtil.dismissAlertDialog(resultDialog);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The path is read back from the row's text2 view, so the list layout must put the full
		// file path there.
		TextView filePath = (TextView) v.findViewById(android.R.id.text2);
		String pathString = filePath.getText().toString();
		File book = new File(pathString);
		openFile(book);
	}

	private void openFile(File book) {
		// A path that does not exist does nothing. The type test uses the lowercased name, so
		// BOOK.ZIP counts as .zip. A readable file of any other type gets a dialog with no menu
		// items.
		if (book.exists()) {
			if (book.canRead()) {
				String bookName = book.getName().toLowerCase();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				if (book.isDirectory()) {
					builder.setItems(R.array.dirDirectMenues,
							new DirectoryOpenOptionListener(this, book));
				} else if (bookName.endsWith(".zip")) {
					builder.setItems(R.array.zipDirectMenues,
							new ZipOpenOptionListener(this, book));
				} else if (bookName.endsWith(".txt")) {
					builder.setItems(R.array.textDirectMenues,
							new TextOpenOptionListener(this, book));
				}
				// Any earlier options dialog is dismissed before its reference is replaced.
				DialogUtil.dismissAlertDialog(resultDialog);
				resultDialog = builder.create();
				resultDialog.show();
			} else {
				ReadingPrefs.saveFileList(2,
						book.getParent(), this);
				Intent intent = new Intent(this,
						FileListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Unlike the unreadable branch of openFile, this passes the absolute path and the chosen type
	 * to FileListActivity as extras.
	 */
	public final void openFileWithType(File file,int type) {
        ReadingPrefs.saveFileList(2,file.getParent(),this);
        Intent intent = new Intent(this,FileListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_FILE_PATH", file.getAbsolutePath());
        intent.putExtra("INTENT_TYPE", type);
 		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivityForResult(intent,0);
    }

}
