/*
 * On a dialog button click, saves the path given at construction as sd_path and points the
 * activity's sdDirectory at it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

/**
 * SD路径单击监听器
 */
final class SdPathClickListener implements DialogInterface.OnClickListener {

    /** 父界面 */
    final SettingApplicationActivity activity;

    /** SD路径 */
    private final String path;

    /**
     * @param path SD路径
     */
    SdPathClickListener(SettingApplicationActivity activity, String path) {

        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        SettingApplicationActivity a = activity;

        // The path is stored exactly as given, without checking that the directory exists.
        a.preferences.edit().putString("sd_path", path).commit();
        // sdDirectory is updated in memory as well. The toast then asks the user to restart the
        // application so the new path is used.
        a.sdDirectory = new File(path);
        ToastHelper.makeText(a,
                "アプリケーションを再起動してください。", Toast.LENGTH_SHORT)
                .show();
    }
}
