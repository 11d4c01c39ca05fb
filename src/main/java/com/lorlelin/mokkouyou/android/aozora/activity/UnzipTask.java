/*
 * Extracts a .zip archive on a background thread while an indeterminate progress dialog is shown,
 * then reloads a directory listing. The constructor creates the dialog in owner.loadingDialog, and
 * onPreExecute shows it. onPostExecute or onCancelled dismiss it, show a toast on failure and
 * redisplay refreshDir. doInBackground forwards its arguments to unzip, and the Boolean that unzip
 * returns decides whether the failure toast appears.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

import java.io.File;
import java.io.IOException;

/**
 * Extracts zipFile into refreshDir off the UI thread. The progress dialog is held in
 * owner.loadingDialog.
 */
final class UnzipTask extends AsyncTask {
    final FileListActivity owner;
    FileListActivity activity;
    File zipFile;
    File refreshDir;

    /**
     * This message is toasted when unzip returns false; it is set once in the constructor.
     */
    protected String errorMessage;

    @Override
    protected final Object doInBackground(final Object... params) {
        return unzip((String[]) params);
    }

    @Override
    protected final void onPostExecute(final Object _result) {
        final Boolean result = (Boolean) _result;
        owner.loadingDialog = DialogUtil.dismissProgressDialog(owner.loadingDialog);
        if (!result) {
            ToastHelper.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
        activity.showDirectory(refreshDir, null);
    }

    public UnzipTask(final FileListActivity owner, final FileListActivity activity, final File zipFile, final File refreshDir) {
        errorMessage = "some of file is not decompressed";
        this.owner = owner;
        this.activity = activity;
        this.zipFile = zipFile;
        this.refreshDir = refreshDir;
        owner.loadingDialog = new ProgressDialog(activity);
    }

    @Override
    protected final void onPreExecute() {
        owner.loadingDialog.setIndeterminate(true);
        owner.loadingDialog.setMessage(activity.getText(R.string.dialog_confirm_unzip_progress));
        owner.loadingDialog.show();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        owner.loadingDialog = DialogUtil.dismissProgressDialog(owner.loadingDialog);
        ToastHelper.makeText(activity, "some of file is not decompressed", Toast.LENGTH_LONG).show();
        activity.showDirectory(refreshDir, null);
    }

    private Boolean unzip(final String... params) {
        String prefix = "";
        // Exactly one argument is taken as a prefix for the extracted names; none or several means
        // no prefix.
        if (params != null && params.length == 1) {
            prefix = params[0];
        }
        final String fileName = zipFile.getName();
        final String lowerFileName = fileName.toLowerCase();
        // Names that do not end in .zip, in any case, are skipped and reported as success.
        if (lowerFileName.endsWith(".zip")) {
            // The index comes from the lowercased name but is cut from the original, so the
            // original casing is kept; for example, Book.ZIP with prefix x/ gives x/Book.
            final String zipEntryPrefix = fileName.substring(0, lowerFileName.lastIndexOf(".zip"));
            ZipArchive archive = null;
            try {
                // Entry names are decoded as MS932, the Windows Japanese charset.
                archive = new ZipArchive(zipFile, "MS932");
                // 新規に解凍を試みる
                if (archive.extract(refreshDir, prefix + zipEntryPrefix)) {
                    return Boolean.TRUE;
                } else {
                    return Boolean.FALSE;
                }
            } catch (IOException e) {
                DebugLog.logException();
                return Boolean.FALSE;
            } finally {
                // The archive is closed on every path, including after an IOException.
                ZipArchive.closeQuietly(archive);
            }
        }
        return Boolean.TRUE;
    }
}
