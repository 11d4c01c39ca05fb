/*
 * Turns a font chosen in a spinner into the "fontPath" preference. Row id 0 clears the key. Any
 * other row looks up the file name first in the activity's fontDir, then in an "aoisorafont"
 * folder under the directory passed to the constructor, and stores the absolute path of the first
 * file that exists. Each selection ends with a preview layout request.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

import java.io.File;

final class FontSpinnerListener implements AdapterView.OnItemSelectedListener {

    final SettingFontActivity activity;
    private final PreviewView previewView;
    private final File fontDir;

    FontSpinnerListener(final SettingFontActivity activity, final File fontDir, final PreviewView previewView) {
        super();
        this.activity = activity;
        this.fontDir = fontDir;
        this.previewView = previewView;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int which, long rowid) {
        Spinner spinner;
        spinner = (Spinner) parent;
        String filename = (String) spinner.getSelectedItem();
        File ttfFile;

        if (rowid == 0) {
            // 未選択
            activity.preferences.edit().remove("fontPath").commit();
            previewView.requestLayout();
        } else {
            // Two directory fields are used: activity.fontDir for this first lookup, and the
            // constructor's fontDir for the fallback folder below.
            ttfFile = new File(activity.fontDir, filename);
            if (!ttfFile.exists()) {
                // aoisorafontフォルダの存在を確認
                File aoisoraFontDir;
                aoisoraFontDir = new File(fontDir, "aoisorafont");
                if (new File(aoisoraFontDir, filename).exists())
                    ttfFile = new File(aoisoraFontDir, filename);
                else {
                    // Removing the key here means a font that can't be found doesn't leave the
                    // previously chosen path in effect.
                    activity.preferences.edit().remove("fontPath").commit();
                }
            }

            // A font found in neither folder leaves fontPath cleared.
            if (ttfFile.exists()) {
                String ttfPath = ttfFile.getAbsolutePath();
                activity.preferences.edit().putString("fontPath", ttfPath).commit();
            }
            previewView.requestLayout();
        }
    }

    public void onNothingSelected(final AdapterView<?> parent) {
    }
}
