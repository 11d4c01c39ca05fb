/*
 * Backup settings screen: onResume attaches two export and two import click listeners, each given
 * this activity, a true or false flag and the preferences, and onPause dismisses the progress
 * dialog and cancels any running export or import task.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

public class SettingBackupActivity extends SettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_export);
		prepareSettingScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Button expButton = (Button) findViewById(R.id.btnExport1);
		expButton.setOnClickListener(new ExportClickListener(this, true,
				preferences));
		Button expButton2 = (Button) findViewById(R.id.btnExport2);
		expButton2.setOnClickListener(new ExportClickListener(this, false,
				preferences));
		Button impButton = (Button) findViewById(R.id.btnImport1);
		impButton.setOnClickListener(new ImportClickListener(this, true,
				preferences));
		Button impButton2 = (Button) findViewById(R.id.btnImport2);
		impButton2.setOnClickListener(new ImportClickListener(this, false,
				preferences));

	}

	/**
	 * A task is cancelled with interruption allowed and its field cleared; one whose isCancelled
	 * is already true is left referenced.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		if (exportTask != null && exportTask.isCancelled() == false) {
			exportTask.cancel(true);
			exportTask = null;
		}
		if (importTask != null && importTask.isCancelled() == false) {
			importTask.cancel(true);
			importTask = null;
		}

	}

	ProgressDialog progressDialog = null;
	ExportSettingTask exportTask = null;
	ImportSettingTask importTask = null;

}
