/*
 * Finds bookmark rows whose file is no longer on disk and offers to delete them. The constructor
 * creates a progress dialog on the owning ShioriListActivity, onPreExecute shows it,
 * doInBackground collects the missing ids and titles, and onPostExecute dismisses it and shows
 * either a "none" message or the list of titles with a delete button. The progress and alert
 * dialogs live in the activity's fields, so the activity and this task share them.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.provider.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CleanMissingShioriTask extends AsyncTask {
    final ShioriListActivity shioriActivity;
    Activity activity;
    StringBuilder missingTitles;
    public List missingIds;

    protected final Object doInBackground(Object[] params) {
        // The scan reads its own cursor, as the list moves the adapter's one while it draws.
        Cursor cursor = shioriActivity.getContentResolver().query(shioriActivity.shioriUri,
                FileProvider.columns, null, null, "modify_date desc");
        // The path column may hold "archive|entry". Only the part before "|" is checked, so
        // "/sdcard/a.zip|b.txt" tests "/sdcard/a.zip" and is missing only when the archive itself
        // is gone.
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String[] split = cursor.getString(cursor.getColumnIndex("path")).split("\\|");
            if (!new File(split[0]).exists()) {
                // Ids and titles are added in step. Each title goes after the header text set in
                // the constructor, one per line, ending with CRLF.
                this.missingIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
                this.missingTitles.append(cursor.getString(cursor.getColumnIndex("title")))
                        .append("\r\n");
            }
        }
        DialogUtil.closeCursor(cursor);
        // onPostExecute ignores this value and works only from the fields filled above.
        return Boolean.TRUE;
    }

    protected final void onPostExecute(Object result) {
        this.shioriActivity.progressDialog = DialogUtil.dismissProgressDialog(this.shioriActivity.progressDialog);
        AlertDialog.Builder builder;
        // With nothing missing, the dialog is informational and has only an OK button.
        if (this.missingIds.size() == 0) {
            builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(R.string.dialog_clean_shiori_none);
            builder.setPositiveButton(R.string.com_ok, null);
            this.shioriActivity.alertDialog = builder.show();
            return;
        }
        builder = new AlertDialog.Builder(this.activity);
        builder.setMessage(this.missingTitles.toString());
        // The delete button's handler gets this task, which holds the collected ids.
        builder.setPositiveButton(R.string.dialog_shiori_delete_ok,
                new DeleteConfirmListener(this));
        builder.setNegativeButton(R.string.com_cancel, null);
        this.shioriActivity.alertDialog = builder.show();
    }

    public CleanMissingShioriTask(ShioriListActivity shioriListActivity,
            Activity activity) {
        this.shioriActivity = shioriListActivity;
        this.activity = activity;
        // The dialog is made here and stored on the activity before onPreExecute shows it; the
        // other callbacks dismiss it through the same field.
        this.shioriActivity.progressDialog = new ProgressDialog(activity);
        // The message starts with the resource text so the missing titles follow it.
        this.missingTitles = new StringBuilder(activity
                .getText(R.string.dialog_clean_shiori_message));
        this.missingIds = new ArrayList();
    }

    protected final void onPreExecute() {
        this.shioriActivity.progressDialog.setIndeterminate(true);
        this.shioriActivity.progressDialog.show();
    }

    /**
     * After a cancel, onPostExecute does not run, so the progress dialog is dismissed here.
     */
    protected final void onCancelled() {
        super.onCancelled();
        this.shioriActivity.progressDialog = DialogUtil.dismissProgressDialog(this.shioriActivity.progressDialog);
    }
}
