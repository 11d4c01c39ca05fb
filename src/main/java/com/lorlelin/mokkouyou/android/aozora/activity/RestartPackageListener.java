/*
 * Dialog button handler that asks the ActivityManager to restart this application's package; both
 * the dialog and the index of the pressed button are ignored.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ActivityManager;
import android.content.DialogInterface;

final class RestartPackageListener implements DialogInterface.OnClickListener {

	final SettingApplicationActivity activity;
	private final ActivityManager activityManager;
	
	RestartPackageListener(SettingApplicationActivity a, ActivityManager am) {
		super();
		activity = a;
		activityManager = am;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		activityManager.restartPackage(activity.getApplication().getPackageName());
	}
}
