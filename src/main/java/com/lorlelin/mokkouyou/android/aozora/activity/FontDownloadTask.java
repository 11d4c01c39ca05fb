/*
 * Downloads font files from a list of URLs into a target directory on a background thread while an
 * indeterminate progress dialog is shown, then reports success or failure with a toast.
 * onPreExecute shows the dialog, doInBackground runs download, and then onPostExecute, or
 * onCancelled after the dialog's DownloadCancelListener cancels the task, dismisses it. download
 * adds each file to downloadedFiles before writing it, so that onCancelled can delete files that
 * were not finished before the cancel; that list is shared by the worker thread and the UI
 * callbacks.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class FontDownloadTask extends AsyncTask<String, String, Boolean> {
    private Context context;
    ProgressDialog progressDialog;
    File targetDir;
    /**
     * Files whose download started but had not finished before a cancel; onCancelled deletes them,
     * and onPostExecute clears the list and sets it to null.
     */
    ArrayList<File> downloadedFiles = new ArrayList<File>();
    /**
     * The name of the last file copied in full, put into the success message; it stays empty when
     * every URL was skipped.
     */
    String lastFontFileName = "";

    public FontDownloadTask(final Context context, final File targetDir) {
        super();
        this.context = context;
        this.progressDialog = new ProgressDialog(context);
        // Cancelling the dialog, for example with the back key, cancels this task through the
        // listener.
        this.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
        this.targetDir = targetDir;
    }

    @Override
    protected void onCancelled() {
        DebugLog.debug();
        super.onCancelled();
        this.progressDialog = DialogUtil.dismissProgressDialog(this.progressDialog);

        // Deletes the files recorded by download() that were not finished before the cancel.
        for (final File file : downloadedFiles) {
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
        // The Context reference is dropped once the task ends by cancel.
        this.context = null;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getText(R.string.progress_dl_message));
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(final String... fontUrls) {
        return download(fontUrls);
    }

    /**
     * ダウンロード処理
     */
    private Boolean download(final String... fontUrls) {
        Boolean result = Boolean.TRUE;
        for (final String fontUrl : fontUrls) {
            // A URL equal to "dummy" or not starting with http is skipped without setting FALSE,
            // so a list made only of such entries still reports success.
            if (fontUrl.equals("dummy") || !fontUrl.startsWith("http")) {
                continue;
            }
            final String filename = FontDlActivity.getFileName(fontUrl);
            final File out = new File(targetDir, filename);
            // A file that already exists is not downloaded again and is never added to the list,
            // so a cancel never deletes it.
            if (out.exists()) {
                continue;
            }
            // キャンセル時に削除するためリストに保存
            downloadedFiles.add(out);
            InputStream is = null;
            try {
                // Links to the font page's own host are fetched over https, as the page is.
                final URL url = new URL(fontUrl.replaceFirst("^http://app-host\\.example/", "https://app-host.example/"));
                is = url.openStream();
                DialogUtil.copyStream(is, out);
                lastFontFileName = filename;
                // A file finished before any cancel is kept.
                if (!isCancelled()) {
                    downloadedFiles.remove(out);
                }
            } catch (final MalformedURLException e1) {
                result = Boolean.FALSE;
                DebugLog.error();
                break;
            } catch (final IOException e) {
                result = Boolean.FALSE;
                DebugLog.error();
                if (out.exists()) {
                    out.delete();
                }
                break;
            } finally {
                // Closing in finally covers success and both failure paths alike.
                DialogUtil.closeQuietly(is);
            }
        }
        return result;
    }

    @Override
    final protected void onPostExecute(final Boolean result) {
        DebugLog.debug();
        this.progressDialog = DialogUtil.dismissProgressDialog(this.progressDialog);
        // Only a non-null TRUE counts as success; a null or FALSE result shows the longer failure
        // toast.
        if (result != null && result) {
            String message = context.getText(R.string.message_dl_success)
                    .toString().replace("{0}", lastFontFileName); //$NON-NLS-1$
            ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(context, R.string.error_dl_fail,
                    Toast.LENGTH_LONG).show();
        }
        // The null check matters because the list is set to null here after its first use.
        if (downloadedFiles != null) {
            downloadedFiles.clear();
            downloadedFiles = null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only the first value is shown as the dialog message.
        progressDialog.setMessage(values[0]);
    }
}
