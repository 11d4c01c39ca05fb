/*
 * Deletes a file or directory recursively on a background thread behind an indeterminate progress
 * dialog, then reloads a directory listing. The constructor must run first on the UI thread,
 * because it creates the dialog in the owner's field. onPreExecute shows the dialog, and
 * onPostExecute or onCancelled dismiss it, report any failure and refresh the listing in the same
 * way.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.FileUtils;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

/**
 * Deletes target off the UI thread, then refreshes refreshDir. The progress dialog lives in
 * owner.progressDialog.
 */
final class DeleteFileTask extends AsyncTask {
    final FileListActivity owner;
    FileListActivity activity;
    File target;
    File refreshDir;

    @Override
    protected final Object doInBackground(final Object... params) {
        FileUtils.deleteRecursively(target);
        // The result is fixed, so success is judged afterwards by whether target still exists.
        return Boolean.TRUE;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        owner.progressDialog = DialogUtil.dismissProgressDialog(owner.progressDialog);
        // If the target survives the delete, even in part, it counts as a failure and gets a long
        // toast; the listing is refreshed either way.
        if (target.exists()) {
            ToastHelper.makeText(activity, R.string.error_file_delete_fail, Toast.LENGTH_LONG).show();
        }
        activity.showDirectory(refreshDir, null);
    }

    public DeleteFileTask(final FileListActivity owner, final FileListActivity activity, final File target, final File refreshDir) {
        this.owner = owner;
        this.activity = activity;
        this.target = target;
        this.refreshDir = refreshDir;
        // The dialog is built from activity but stored on owner, so onPreExecute and both
        // finishing callbacks reach the same dialog.
        owner.progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected final void onPreExecute() {
        owner.progressDialog.setIndeterminate(true);
        owner.progressDialog.setMessage(activity.getText(R.string.dialog_confirm_delete_progress));
        owner.progressDialog.show();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        owner.progressDialog = DialogUtil.dismissProgressDialog(owner.progressDialog);
        if (target.exists()) {
            ToastHelper.makeText(activity, R.string.error_file_delete_fail, Toast.LENGTH_LONG).show();
        }
        activity.showDirectory(refreshDir, null);
    }

}
