/*
 * Turns a wallpaper chosen in a spinner into the "wallpaperPath" preference. Row id 0 removes the
 * key; any other row is looked up first in the activity's hiddenWallpaperDir, otherwise in
 * wallpaperDir. Every selection ends with a preview layout request.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

import java.io.File;

final class WallpaperSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SettingFontActivity activity;
    private final PreviewView previewView;

    WallpaperSpinnerListener(final SettingFontActivity activity, final PreviewView previewView) {
        super();
        this.activity = activity;
        this.previewView = previewView;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long rowid) {
        Spinner spinner;
        spinner = (Spinner) parent;
        String filename = (String) spinner.getSelectedItem();
        File wallpaperFile;

        if (rowid == 0) {
            // 未選択
            activity.preferences.edit().remove("wallpaperPath").commit();
            previewView.requestLayout();
        } else {
            // Looking in hiddenWallpaperDir first means a name present in both folders resolves to
            // the hidden copy.
            wallpaperFile = new File(activity.hiddenWallpaperDir, filename);
            if (!wallpaperFile.exists()) {
                wallpaperFile = new File(activity.wallpaperDir, filename);
            }

            // When the name is in neither folder, the wallpaperDir path is still stored, because
            // no existence check follows the fallback.
            String wallpaperPath = wallpaperFile.getAbsolutePath();
            activity.preferences.edit().putString("wallpaperPath", wallpaperPath).commit();
            previewView.requestLayout();
        }
    }

    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
