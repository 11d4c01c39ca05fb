/*
 * Opens the bookmark tapped in the list. A path ending with the separator starts the picture
 * reader with request code 2; any other path starts the text reader with request code 0. The saved
 * position and display settings from the row are passed as intent extras, and the row id goes
 * along so the reader can refer back to the row.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.io.File;

final class ShioriItemClickListener implements AdapterView.OnItemClickListener {
    final ShioriListActivity activity;
    private final Context context;

    ShioriItemClickListener(ShioriListActivity shioriListActivity, Context context) {
        this.activity = shioriListActivity;
        this.context = context;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The item is the adapter's cursor, and every column read below comes from the tapped row.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
        int orientation = this.context.getResources().getConfiguration().orientation;
        int pathColumn = cursor.getColumnIndex("path");
        int lineColumn = cursor.getColumnIndex("line");
        int baseLineColumn = cursor.getColumnIndex("base_line");
        int baseIndexColumn = cursor.getColumnIndex("base_index");
        int textEncodeColumn = cursor.getColumnIndex("text_encode");
        int horizontalColumn = cursor.getColumnIndex("horizontal");
        int strEvenColumn = cursor.getColumnIndex("str_even");
        int strOddColumn = cursor.getColumnIndex("str_odd");
        String path = cursor.getString(pathColumn);
        int line = cursor.getInt(lineColumn);
        Intent intent;
        if (path.endsWith(File.separator)) {
            intent = this.activity.createPictIntent(orientation);
            // The trailing separator is removed, so "/sdcard/comic/" becomes "/sdcard/comic".
            intent.putExtra("fileDir", path.substring(0, path.length() - File.separator.length()));
            intent.putExtra("orientation", orientation);
            intent.putExtra("fileLine", line);
            intent.putExtra("shiroId", id);
            // In this branch the base_line column is reused as the fit mode, and text_encode is
            // read as the right-to-left flag.
            intent.putExtra("fitMode", cursor.getInt(baseLineColumn));
            intent.putExtra("right2left", Boolean.valueOf(cursor.getString(textEncodeColumn)).booleanValue());
            intent.putExtra("strategyEven", cursor.getString(strEvenColumn));
            intent.putExtra("strategyOdd", cursor.getString(strOddColumn));
            this.activity.startActivityForResult(intent, 2);
            return;
        }
        intent = this.activity.createReadingIntent(orientation);
        // A path of the form "archive|entry" becomes zipfile and zipentry; "/sd/a.zip|b.txt" gives
        // "/sd/a.zip" and "b.txt". A path with no "|", or with more than one, is passed whole as
        // "file".
        String[] split = path.split("\\|");
        if (split.length == 2) {
            intent.putExtra("zipfile", split[0]);
            intent.putExtra("zipentry", split[1]);
        } else {
            intent.putExtra("file", path);
        }
        i = line - 1;
        if (i < 0) {
            i = 0;
        }
        intent.putExtra("fileStartPage", i);
        intent.putExtra("orientation", orientation);
        // The row id is sent under "file_id" here but under "shiroId" for pictures, and each
        // delete dialog listener reads its own key.
        intent.putExtra("file_id", id);
        intent.putExtra("text_line", cursor.getInt(baseLineColumn));
        intent.putExtra("text_index", cursor.getInt(baseIndexColumn));
        intent.putExtra("text_encode", cursor.getString(textEncodeColumn));
        // horizontal is stored as an int, and only the value 1 maps to true.
        intent.putExtra("horizontal", cursor.getInt(horizontalColumn) == 1);
        DebugLog.debug();
        this.activity.startActivityForResult(intent, 0);
    }
}
