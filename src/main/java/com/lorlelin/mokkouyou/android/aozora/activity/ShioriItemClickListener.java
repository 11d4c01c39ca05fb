package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.io.File;

/**
 * Opens the tapped bookmark, either in the image viewer or in the text reader.
 */
final class ShioriItemClickListener implements AdapterView.OnItemClickListener {
    final ShioriListActivity activity;
    private final Context context;

    ShioriItemClickListener(ShioriListActivity shioriListActivity, Context context) {
        this.activity = shioriListActivity;
        this.context = context;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Cursor cursor = (Cursor) ((ListView) adapterView).getItemAtPosition(i);
        int rotation = this.context.getResources().getConfiguration().orientation;
        int columnIndex = cursor.getColumnIndex("path");
        int columnIndex2 = cursor.getColumnIndex("line");
        int columnIndex3 = cursor.getColumnIndex("base_line");
        int columnIndex4 = cursor.getColumnIndex("base_index");
        int columnIndex5 = cursor.getColumnIndex("text_encode");
        int columnIndex6 = cursor.getColumnIndex("horizontal");
        int columnIndex7 = cursor.getColumnIndex("str_even");
        int columnIndex8 = cursor.getColumnIndex("str_odd");
        String string = cursor.getString(columnIndex);
        int line = cursor.getInt(columnIndex2);
        Intent intent;
        // A path ending in the separator is an image directory. The trailing separator is stripped
        // before passing it on, so "/books/a/" becomes "/books/a".
        if (string.endsWith(File.separator)) {
            intent = this.activity.createPictIntent(rotation);
            intent.putExtra("fileDir", string.substring(0, string.length() - File.separator.length()));
            intent.putExtra("orientation", rotation);
            intent.putExtra("fileLine", line);
            // DeleteShioriIntentDialogListener reads this id back under the same key.
            intent.putExtra("shiroId", id);
            intent.putExtra("fitMode", cursor.getInt(columnIndex3));
            intent.putExtra("right2left", Boolean.valueOf(cursor.getString(columnIndex5)).booleanValue());
            intent.putExtra("strategyEven", cursor.getString(columnIndex7));
            intent.putExtra("strategyOdd", cursor.getString(columnIndex8));
            // Request code 2 marks image launches and 0 marks text launches; onActivityResult
            // tells them apart by it.
            this.activity.startActivityForResult(intent, 2);
            return;
        }
        intent = this.activity.createReadingIntent(rotation);
        String[] split = string.split("\\|");
        // "x.zip|e.txt" is opened as zip "x.zip", entry "e.txt". Any path with no "|" or with more
        // than one is passed whole as a file.
        if (split.length == 2) {
            intent.putExtra("zipfile", split[0]);
            intent.putExtra("zipentry", split[1]);
        } else {
            intent.putExtra("file", string);
        }
        i = line - 1;
        if (i < 0) {
            i = 0;
        }
        intent.putExtra("fileStartPage", i);
        intent.putExtra("orientation", rotation);
        // MissingShioriDialogListener reads this id back under "file_id".
        intent.putExtra("file_id", id);
        intent.putExtra("text_line", cursor.getInt(columnIndex3));
        intent.putExtra("text_index", cursor.getInt(columnIndex4));
        intent.putExtra("text_encode", cursor.getString(columnIndex5));
        intent.putExtra("horizontal", cursor.getInt(columnIndex6) == 1);
        new StringBuilder("!!Open ").append(id);
        DebugLog.debug();
        this.activity.startActivityForResult(intent, 0);
    }
}
