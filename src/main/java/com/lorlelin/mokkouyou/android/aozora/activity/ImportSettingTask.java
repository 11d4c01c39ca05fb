/*
 * Restores backed-up settings from two fixed files in aoisoraDir on a background thread, and for a
 * full import restores bookmarks as well. The constructor creates the progress dialog on
 * backupActivity, onPreExecute shows it, and publishProgress calls from importData set its
 * message. onPostExecute or onCancelled then dismisses the dialog and toasts the outcome.
 * importData passes the settings file to BackupUtil.importSettings and the bookmark file to
 * importBookmarks; an IOException turns into FALSE and its message is kept in errorMessage.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.BackupUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.io.IOException;

/**
 * インポートを実行するタスク。
 */
final class ImportSettingTask extends AsyncTask<Object, String, Boolean> {

	/** 親画面 */
	final SettingBackupActivity backupActivity;

	/** 設定のみ（栞を含まない）ということを表す。 */
	boolean settingOnly = true;

	/** アプリ */
	SettingActivity activity;

	/** プリファレンス。 */
	SharedPreferences prefs;

	/** 設定ファイル。 */
	private File settingFile;

	/** 栞ファイル。 */
	private File shioriFile;

	/** エラーメッセージ */
	protected String errorMessage = "import fail.";

	/**
	 * Runs importData off the UI thread. The result is always TRUE or FALSE, never null.
	 */
	@Override
	protected final Boolean doInBackground(Object... params) {

		return importData();
	}

	/**
	 * Runs on the UI thread with the value that doInBackground returned.
	 */
	@Override
	protected final void onPostExecute(Boolean success) {

		// The dialog is dismissed before either toast, and the field is set to whatever
		// dismissProgressDialog returns.
		backupActivity.progressDialog = DialogUtil.dismissProgressDialog(backupActivity.progressDialog);

		if (!success.booleanValue()) {

			// activity is the toast context; when the task is built by ImportConfirmListener it is
			// the same object as backupActivity.
			ToastHelper
					.makeText(activity, errorMessage,
							Toast.LENGTH_LONG).show();

		} else {

			// On success the caller gets SettingBackupActivity.defaultRequestCode and this screen
			// finishes. On failure the screen stays open.
			ToastHelper
					.makeText(
							activity,
							activity.getText(R.string.pref_dialog_result_import_OK)
									+ backupActivity.aoisoraDir.getAbsolutePath(),
							Toast.LENGTH_LONG).show();

			// 結果を返す
			activity.setResult(SettingBackupActivity.defaultRequestCode);
			activity.finish();
		}
	}

	@Override
	protected final void onProgressUpdate(String... values) {

		super.onProgressUpdate(values);

		// Progress text is dropped once the dialog is gone or hidden.
		if ((backupActivity.progressDialog != null)
				&& (backupActivity.progressDialog.isShowing())) {
			// Only the first string is shown; importData always publishes exactly one.
			backupActivity.progressDialog.setMessage(values[0]);
		}
	}

	/**
	 * @param backupActivity
	 *            親画面。
	 * @param activity
	 *            アプリ。
	 * @param settingOnly
	 *            設定のみ（栞を含まない）ということを表す。
	 * @param prefs
	 *            プリファレンス。
	 */
	public ImportSettingTask(SettingBackupActivity backupActivity,
			SettingActivity activity, boolean settingOnly,
			SharedPreferences prefs) {

		super();

		this.backupActivity = backupActivity;
		this.activity = activity;
		this.settingOnly = settingOnly;
		this.prefs = prefs;
		// The progress dialog is built here, so the task must be created on the UI thread.
		// aoisoraDir must be non-null for the two file paths.
		backupActivity.progressDialog = new ProgressDialog(activity);

		// ファイルを設定。
		settingFile = new File(backupActivity.aoisoraDir, "aoisora_setting.bin");
		// Both file names are fixed, so an import always reads from the top of aoisoraDir; for
		// example, /sdcard/aoisora gives /sdcard/aoisora/aoisora_setting.bin.
		shioriFile = new File(backupActivity.aoisoraDir, "aoisora_shiori.bin");
	}

	@Override
	protected final void onPreExecute() {

		// Indeterminate, because progress is reported only as stage names and never as amounts.
		backupActivity.progressDialog.setIndeterminate(true);
		backupActivity.progressDialog.show();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();

		// The dialog is dismissed here as well, because onPostExecute is skipped for a cancelled
		// task.
		backupActivity.progressDialog = DialogUtil.dismissProgressDialog(backupActivity.progressDialog);

		ToastHelper.makeText(activity, "import cancelled.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * インポートを実行する。
	 */
	private Boolean importData() {

		try {

			// 表示設定
			this.publishProgress(activity.getText(
					R.string.pref_progress_import_setting).toString());
			// The decor view's current height and width are passed to importSettings together with
			// the settings file.
			View v = activity.getWindow().getDecorView();
			// An IOException here skips the bookmark step entirely, so the bookmark file is never
			// read after a failed settings import.
			BackupUtil.importSettings(prefs, settingOnly, settingFile,
					v.getHeight(), v.getWidth());

			// 栞データ
			if ((!settingOnly)) {
				// A missing bookmark file is skipped without error, so a full import can succeed
				// with settings only.
				if (shioriFile != null && shioriFile.exists()) {

					this.publishProgress(activity.getText(
							R.string.pref_progress_import_shiori).toString());
					BackupUtil.importBookmarks(backupActivity.getContentResolver(),
							shioriFile);
				}
			}
		} catch (IOException e) {

			// DebugLog.printError does nothing, so the exception itself is not logged.
			DebugLog.printError();

			// errorMessage keeps its default unless the exception carries a non-empty message.
			String msg = e.getMessage();
			if (msg != null && msg.length() > 0) {
				errorMessage = e.getMessage();
			}
			// FALSE reaches onPostExecute, which keeps the screen open and shows errorMessage.
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
