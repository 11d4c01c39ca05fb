package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

public class IntentActivity extends BaseAdActivity {
	String filePath = null;
	Uri uri;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// EXTRA_STREAM (a share) takes priority over the data Uri (a view action).
		uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri == null) {
			uri = intent.getData();
		}if(uri ==null){
			
		ToastHelper.makeText(IntentActivity.this,
				R.string.error_invalid_uri, Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_CANCELED);
		finish();
		}else{
			
			
		boolean isDirectOpen = preferences.getBoolean("directOpen", false);
		
		DebugLog.trace();
		
		if (!uri.toString().startsWith("file://")) {
			
			ToastHelper.makeText(IntentActivity.this,
					R.string.error_invalid_uri, Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}else {

			filePath = uri.getPath();
			

			if (filePath != null) {
				File file = new File(filePath);

				// A missing file starts nothing and shows no message, and the activity still
				// finishes below.
				if (file.exists()) {
					// toLowerCase makes the suffix test case-insensitive, so "NOTE.TXT" also opens
					// directly.
					if (isDirectOpen && file.getName().toLowerCase().endsWith(".txt")) {
						ReadingPrefs.saveFileList(2, file.getParent(), this);
						Intent fileListActivity = new Intent(IntentActivity.this, FileListActivity.class);

						fileListActivity
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						fileListActivity.putExtra(
								"INTENT_FILE_PATH", filePath);
						fileListActivity.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivityForResult(fileListActivity, 0);

					} else {

						ReadingPrefs.saveFileList(2, file.getParent(), this);
						Intent fileListActivity = new Intent(IntentActivity.this, FileListActivity.class);
						fileListActivity
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						fileListActivity.addCategory(Intent.CATEGORY_LAUNCHER);
						startActivityForResult(fileListActivity, 0);
					}

				
				}

			}
			finish();
			
		}
		}

	}
}
