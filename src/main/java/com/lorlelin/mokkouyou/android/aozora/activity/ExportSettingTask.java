/*
 * Writes a backup in the background. The settings always go to aoisora_setting.bin, and when
 * settingOnly is false the bookmarks from the content resolver go to aoisora_shiori.bin, both
 * inside backupActivity.aoisoraDir. The constructor creates the progress dialog on
 * backupActivity.progressDialog and onPreExecute shows it. doInBackground reports each step
 * through publishProgress, and onPostExecute or onCancelled dismisses the dialog and shows a
 * toast. Because the dialog field is shared with the activity, the constructor must run before
 * execute, and each new task replaces the activity's dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.BackupUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.io.IOException;

/**
 * エクスポートを実行するタスク。
 */
final class ExportSettingTask extends AsyncTask<Object, String, Boolean> {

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
	protected String errorMessage = "export fail.";

	/**
	 * Runs on a worker thread. Parameters passed to execute are not read; every input comes from
	 * the fields set in the constructor.
	 */
	@Override
	protected final Boolean doInBackground(Object... params) {

		return exportData();
	}

	@Override
	protected final void onPostExecute(Boolean success) {

		// The dialog is dismissed first on both outcomes. The field takes whatever
		// DialogUtil.dismissProgressDialog returns.
		backupActivity.progressDialog = DialogUtil.dismissProgressDialog(backupActivity.progressDialog);

		// success cannot be null, since exportData returns only Boolean.TRUE or Boolean.FALSE. On
		// failure the toast shows either the default text or the IOException's message.
		if (!success.booleanValue()) {

			ToastHelper
					.makeText(activity, errorMessage,
							Toast.LENGTH_LONG).show();

		} else {

			// The success text is the localized result prefix followed directly by the absolute
			// path of the backup directory.
			ToastHelper
					.makeText(
							activity,
							activity.getText(R.string.pref_dialog_result_export_OK)
									+ backupActivity.aoisoraDir.getAbsolutePath(),
							Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected final void onProgressUpdate(String... values) {

		super.onProgressUpdate(values);

		// Updates arrive on the UI thread after publishProgress. They are dropped if the dialog is
		// null or no longer showing. Only values[0] is used, because every publishProgress call
		// here passes one string.
		if ((backupActivity.progressDialog != null)
				&& (backupActivity.progressDialog.isShowing())) {
			backupActivity.progressDialog.setMessage(values[0]);
		}
	}

	/**
	 * @param backupActivity
	 *            　親画面。
	 * @param activity
	 *            アプリ。
	 * @param settingOnly
	 *            設定のみ（栞を含まない）ということを表す。
	 * @param prefs
	 *            プリファレンス。
	 */
	public ExportSettingTask(SettingBackupActivity backupActivity,
			SettingActivity activity, boolean settingOnly,
			SharedPreferences prefs) {

		super();

		this.backupActivity = backupActivity;
		this.activity = activity;
		this.settingOnly = settingOnly;
		this.prefs = prefs;
		// The dialog is created with activity as its context but stored on backupActivity. That is
		// where onPreExecute, onProgressUpdate and the completion callbacks find it.
		backupActivity.progressDialog = new ProgressDialog(activity);

		// ファイルを設定。
		settingFile = new File(backupActivity.aoisoraDir, "aoisora_setting.bin");
		// Both names are fixed and resolved against aoisoraDir, which ExportClickListener checked
		// before this task was built. shioriFile is created even for a settings-only export but is
		// then not written.
		shioriFile = new File(backupActivity.aoisoraDir, "aoisora_shiori.bin");
	}

	/**
	 * The dialog is indeterminate because the export reports named steps, not a percentage.
	 */
	@Override
	protected final void onPreExecute() {

		backupActivity.progressDialog.setIndeterminate(true);
		backupActivity.progressDialog.show();
	}

	@Override
	protected final void onCancelled() {
		// Cancelling also dismisses the shared dialog. It reports with a fixed English text
		// instead of errorMessage.
		super.onCancelled();

		backupActivity.progressDialog = DialogUtil.dismissProgressDialog(backupActivity.progressDialog);

		ToastHelper.makeText(activity, "export cancelled.",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * エクスポートを実行する。
	 */
	private Boolean exportData() {

		// Settings are written first, then bookmarks. An IOException in the settings step skips
		// the bookmark step entirely.
		try {

			// 表示設定
			this.publishProgress(activity.getText(
					R.string.pref_progress_export_setting).toString());
			// settingOnly is passed on as well, so the same flag reaches the settings export.
			BackupUtil.exportSettings(prefs, settingOnly, settingFile);

			// 栞データ
			if (!settingOnly) {

				this.publishProgress(activity.getText(
						R.string.pref_progress_export_shiori).toString());
				BackupUtil.exportBookmarks(
						backupActivity.getContentResolver(), shioriFile);
			}
		} catch (IOException e) {

			DebugLog.printError();

			// A null or empty message keeps the previous errorMessage, which is the default
			// "export fail." unless changed elsewhere. Otherwise the message replaces it for the
			// toast in onPostExecute.
			String msg = e.getMessage();
			if (msg != null && msg.length() > 0) {
				errorMessage = e.getMessage();
			}
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}
}
