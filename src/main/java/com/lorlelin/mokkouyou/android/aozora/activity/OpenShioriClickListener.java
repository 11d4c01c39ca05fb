/*
 * Reopens the last-read item stored in the preferences. If the stored path ends with the path
 * separator, it starts the picture reader; otherwise it starts the text reader. If no path is
 * stored, it does nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;

import java.io.File;

final class OpenShioriClickListener implements View.OnClickListener {
    final ShioriListActivity activity;

    OpenShioriClickListener(ShioriListActivity shioriListActivity) {
        this.activity = shioriListActivity;
    }

    public final void onClick(View view) {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other stored
        // value, or null, yields false. This flag is passed only to the picture reader.
        boolean rightToLeft = Boolean.valueOf(ReadingPrefs.getReadingTextEncode(activity.preferences));
        String path = ReadingPrefs.getReadingFile(activity.preferences);
        int line = ReadingPrefs.getReadingLine(activity.preferences);
        if (path != null) {
            int rotation = this.activity.getResources().getConfiguration().orientation;
            if (path.endsWith(File.separator)) {
                this.activity.startPictReader(activity.preferences, path, line, rotation, rightToLeft);
            } else {
                this.activity.startTextReader(activity.preferences, path, line, rotation);
            }
        }
    }
}
