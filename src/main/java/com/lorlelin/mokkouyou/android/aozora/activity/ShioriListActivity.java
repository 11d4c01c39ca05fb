/*
 * Shows the bookmark list. onCreate either resumes the last reading at once or sets up the content
 * URI, the ad and the bookmark buttons. There are two copies of each button, and a missing one is
 * skipped. onResume applies the orientation and compact-listing preferences, then calls
 * showShioriList. That method queries once, newest modification first, and requeries on later
 * calls. It binds each row to an item tap and a long tap listener. onActivityResult offers a
 * delete dialog for two request/result pairs. onPause dismisses dialogs and cancels the task
 * started by the menu's delete item.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.CrashReporter;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.provider.FileProvider;

/**
 * Book一覧画面
 */
public class ShioriListActivity extends SettingBaseActivity {
	/**
	 * ファイルURI
	 */
	Uri shioriUri;
	/**
	 * Created by the first showShioriList call through managedQuery and requeried on later calls,
	 * so the list reflects changes made elsewhere.
	 */
	Cursor shioriCursor;
	/**
	 * プログレスダイアログ
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by the delete menu item and cancelled in onPause while still running.
	 */
	AsyncTask deleteTask;
	AlertDialog alertDialog;
	ListView shioriListView;
	/**
	 * Read in onResume from "smallListing", default true. When true the compact row layout is
	 * used.
	 */
	boolean smallListing=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (preferences.getBoolean("fullScreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setTitle(R.string.title_shiori_list);
		setContentView(R.layout.shiori_list);
		Intent intent = getIntent();
		// onResume lists the bookmarks in either branch below.
		shioriListView = (ListView) findViewById(R.id.ShioriListView);
		// Resuming directly happens only when the intent's "mode" extra is true and autoContinue
		// is set. In that branch no button is bound.
		if (intent != null && intent.getBooleanExtra("mode", false)
				&& preferences.getBoolean("autoContinue", false))
			resumeLastReading(this);
		else {
			// showShioriList also sets this URI when it is still null, so a list shown after the
			// direct-resume branch still has one.
			shioriUri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
			showAd();
			bindShioriButton((ImageButton) findViewById(R.id.btnShiori));
			bindSdButton((ImageButton) findViewById(R.id.btnSd));
			bindFavButton((ImageButton) findViewById(R.id.btnFav));
			bindContinueButton((ImageButton) findViewById(R.id.btnContinue));
			bindFlashButton((ImageButton) findViewById(R.id.btnFlash));
			// The second set of buttons (ids ending in 2) gets the same listeners as the first.
			// Each bind method skips a null view, so a layout holding only one set still works.
			bindShioriButton((ImageButton) findViewById(R.id.btnShiori2));
			bindSdButton((ImageButton) findViewById(R.id.btnSd2));
			bindFavButton((ImageButton) findViewById(R.id.btnFav2));
			bindContinueButton((ImageButton) findViewById(R.id.btnContinue2));
			bindFlashButton((ImageButton) findViewById(R.id.btnFlash2));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * コンティニューの表示設定
	 */
	private void bindContinueButton(ImageButton ib) {
		if (ib != null) {
			ib.setOnClickListener(new OpenShioriClickListener(this));
		}
	}

	/**
	 * Favボタンの設定
	 */
	private void bindFavButton(ImageButton ib) {
		if (ib != null) {
			ib.setOnClickListener(new ShioriFinish203Listener(this));
		}
	}

	/**
	 * Sdボタンの設定
	 */
	private void bindSdButton(ImageButton ib) {
		if (ib != null) {
			ib.setOnClickListener(new ShioriFinish202Listener(this));
		}
	}

	/**
	 * Flashボタンの設定
	 */
	private void bindFlashButton(ImageButton ib) {
		if (ib != null) {
			ib.setOnClickListener(new ShioriFinish201Listener(this));
		}
	}

	/**
	 * Shioriボタンの設定
	 */
	private void bindShioriButton(ImageButton ib) {
		if (ib != null) {
			ib.setOnClickListener(new ShioriFinishOkListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ReadingPrefs.saveFileList(3, null, this);
		// Portrait is requested only when alwaysPortrait is set and the screen is not already
		// portrait.
		if (preferences.getBoolean("alwaysPortrait", false)
				&& getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This must be read before showShioriList, because it picks the row layout.
		smallListing = preferences.getBoolean("smallListing",true);
		showShioriList(this);
		// Error Report
		CrashReporter.showReportDialog(this);
		showUpdateNotice();
	}

	/**
	 * Static entry that lets code holding this activity redraw the list with a given context.
	 */
	static void showShioriList(ShioriListActivity activity, Context context) {
		activity.showShioriList(context);
	}

	private void showShioriList(final Context context) {
		if (shioriUri == null)
			shioriUri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		// 栞リストを表示する
		if (shioriCursor == null)
			shioriCursor = managedQuery(shioriUri, FileProvider.columns, null, null,
					"modify_date desc");
		else
			shioriCursor.requery();
		int resId = R.layout.shiori_info;
		if (smallListing) resId = R.layout.small_shiori_info;
		// Columns map to views by position: title to ShioriTitle, path to ShioriPath, line to
		// ShioriCurrent and total_page to ShioriTotal.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, resId,
				shioriCursor, new String[] { "title", "path",
						"line", "total_page" }, new int[] {
						R.id.ShioriTitle, R.id.ShioriPath, R.id.ShioriCurrent,
						R.id.ShioriTotal });
		// A new adapter is built on every call, so switching smallListing takes effect on the next
		// resume.
		shioriListView.setAdapter(adapter);
		shioriListView.requestFocus();
		shioriListView.setScrollingCacheEnabled(false);
		shioriListView.setDrawingCacheEnabled(false);
		// 項目をタップしたら読書画面(BookReader)へ遷移します
		shioriListView
				.setOnItemClickListener(new ShioriItemClickListener(this, context));
		// 栞リストを長押しした時の動作
		shioriListView.setOnItemLongClickListener(new ShioriItemLongClickListener(this, context));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the ad for every returning result, whatever the codes are.
		refreshAd();
		// Each request code is paired with its own result code: 0 with -900 and 2 with -910. Each
		// pair prompts for deletion after clearing the last reading position.
		if (requestCode == 0 && resultCode == -900) {
			ReadingPrefs.clearReadingPosition(this);
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.dialog_shiori_delete_title);
			adb.setMessage(R.string.dialog_shiori_delete_message);
			adb.setNegativeButton(R.string.dialog_shiori_delete_cancel,
					new ShioriNoopClickListener(this));
			adb.setPositiveButton(R.string.dialog_shiori_delete_ok,
					new MissingShioriDialogListener(this, data,this));
			adb.create().show();
		} else if (requestCode == 2 && resultCode == -910) {
			ReadingPrefs.clearReadingPosition(this);
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.dialog_shiori_delete_title);
			adb.setMessage(R.string.dialog_shiori_delete_message);
			adb.setNegativeButton(R.string.dialog_shiori_delete_cancel,
					new ShioriIgnoreClickListener(this));
			adb.setPositiveButton(R.string.dialog_shiori_delete_ok,
					new DeleteShioriIntentDialogListener(this, data,this));
			adb.create().show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		alertDialog = DialogUtil.dismissAlertDialog(alertDialog);
		// Cancelling with true and dropping the reference keeps the delete task from continuing
		// after the screen is paused.
		if (deleteTask != null && !deleteTask.isCancelled()) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.shiori_list_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete_shiori:
			// The activity is passed twice, as the task's activity and as its context, and the
			// task runs with no arguments.
			deleteTask=new CleanMissingShioriTask(this,this);
			deleteTask.execute(new String[0]);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		// Returns true for every item, including ones passed on to the superclass.
		return true;
	}
}
