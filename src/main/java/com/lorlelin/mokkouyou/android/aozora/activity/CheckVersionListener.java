/*
 * On click, reads the app's installed version code from the package manager and starts a
 * VersionCheckTask that compares it with the version published online.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

final class CheckVersionListener implements View.OnClickListener {
    final SettingMainActivity activity;

    CheckVersionListener(SettingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        PackageManager pm = activity.getPackageManager();
        int version = 0;
        String versionName = null;

        // If the package lookup throws, version stays 0 and the check still runs with that value.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The activity serves as both task arguments, and the task is kept in its versionCheckTask
        // field.
        activity.versionCheckTask = new VersionCheckTask(activity, activity, version);
        activity.versionCheckTask.execute(new String[0]);
    }
}
