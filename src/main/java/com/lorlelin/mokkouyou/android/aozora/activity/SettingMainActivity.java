/*
 * Shows the top settings page and sends the user to each settings subpage. onCreate inflates the
 * layout and prepares the screen, and onResume binds every button to a listener that gets this
 * activity. onPause closes whatever those flows left open: the progress dialog, the running
 * version check task and the version dialog. The three fields exist so onPause can reach these
 * objects.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

public class SettingMainActivity extends SettingActivity {
	ProgressDialog progressDialog;
	AlertDialog versionDialog;

	VersionCheckTask versionCheckTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefpage);
		prepareSettingScreen();
		showAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached in onResume rather than onCreate, so they are rebound each time
		// the screen comes back to the foreground. Each one gets this activity so it can start the
		// next screen from here.
		findViewById(R.id.btnTextSetting).setOnClickListener(
				new OpenFontSettingListener(this));
		findViewById(R.id.btnParseSetting).setOnClickListener(
				new OpenParseSettingListener(this));
		findViewById(R.id.btnOperateSetting).setOnClickListener(
				new OpenOperateSettingListener(this));
		findViewById(R.id.btnApplicationSetting).setOnClickListener(
				new OpenApplicationSettingListener(this));
		findViewById(R.id.btnImageSetting).setOnClickListener(
				new OpenImageSettingListener(this));
		findViewById(R.id.btnBackUpSetting).setOnClickListener(
				new OpenBackupSettingListener(this));
		findViewById(R.id.btnAbout).setOnClickListener(
				new OpenAboutListener(this));
		findViewById(R.id.btnTips)
				.setOnClickListener(new OpenTipsSiteListener(this));
		findViewById(R.id.btnVer).setOnClickListener(
				new CheckVersionListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each dialog field takes the helper's return value, and the task reference is dropped
		// after cancel(true). This keeps the dialogs and the version check from outliving the
		// paused screen.
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		if (versionCheckTask != null && !versionCheckTask.isCancelled()) {
			versionCheckTask.cancel(true);
			versionCheckTask = null;
		}
		versionDialog = DialogUtil.dismissAlertDialog(versionDialog);
	}

	/**
	 * The import screen ends with defaultRequestCode; it is handed on so the caller reopens the
	 * settings with the imported values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == defaultRequestCode) {
			setResult(resultCode);
			finish();
		}
	}
}
