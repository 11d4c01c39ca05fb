/*
 * Handles an export button on the backup screen. It first checks that the backup directory exists
 * and can be written. It then asks for confirmation, with a title and message chosen by
 * settingOnly. On OK it hands itself to ExportConfirmListener, which starts ExportSettingTask with
 * the same flag and preferences.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

/**
 * エクスポートボタンを押下した場合それぞれのリスナ。
 */
final class ExportClickListener implements View.OnClickListener {

	/** 親アプリ */
	final SettingBackupActivity backupActivity;

	/** 設定のみ（栞を含まない）ということを表す。 */
	boolean settingOnly;

	/** プリファレンス。 */
	SharedPreferences prefs;

	/**
	 * @param backupActivity
	 *            親画面。
	 * @param settingOnly
	 *            設定のみ（栞を含まない）ということを表す。
	 * @param prefs
	 *            プリファレンス。
	 */
	public ExportClickListener(SettingBackupActivity backupActivity,
			boolean settingOnly, SharedPreferences prefs) {

		this.backupActivity = backupActivity;
		this.settingOnly = settingOnly;
		this.prefs = prefs;
	}

	@Override
	public final void onClick(View v) {

		// aoisoraDir is checked before any dialog appears, because ExportSettingTask builds its
		// output files inside it. A null or read-only directory only shows a long toast and stops.
		if (backupActivity.aoisoraDir == null
				|| !backupActivity.aoisoraDir.canWrite()) {
			ToastHelper.makeText(v.getContext(),
					R.string.pref_dialog_warn_sd_notready,
					Toast.LENGTH_LONG).show();
			return;
		}

		// The builder uses the clicked view's context, so the dialog belongs to the screen holding
		// the button.
		AlertDialog.Builder builder = new AlertDialog.Builder(v
				.getContext());
		// 表示設定のみの場合
		if (settingOnly) {
			builder.setTitle(R.string.btn_export1);
			builder.setMessage(R.string.message_export1);
		} else {
			// 全設定と栞両方の場合
			builder.setTitle(R.string.btn_export2);
			builder.setMessage(R.string.message_export2);
		}

		// ExportConfirmListener reads settingOnly and prefs back from this object. Cancel has a
		// null listener, so it only closes the dialog.
		builder.setPositiveButton(R.string.com_ok,
				new ExportConfirmListener(this));
		builder.setNegativeButton(R.string.com_cancel, null);
		// The back key cannot dismiss the dialog; the user must pick OK or Cancel.
		builder.setCancelable(false);
		builder.show();
	}
}
