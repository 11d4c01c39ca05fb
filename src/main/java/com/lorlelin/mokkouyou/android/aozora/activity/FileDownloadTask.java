/*
 * Downloads a list of URLs into one directory in the background, behind an indeterminate progress
 * dialog. The constructor builds the dialog and gives it a cancel listener holding this task.
 * onPreExecute shows the dialog, and doInBackground fetches the URLs one at a time. onPostExecute
 * then dismisses the dialog and shows a success or failure toast. Each file is added to
 * pendingFiles before its download starts. onCancelled then deletes whatever is still listed, so a
 * file cut off by cancellation is removed.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

final class FileDownloadTask extends AsyncTask {
	private Boolean downloadFiles(String urls[]) {
        for (String url: urls) {
	        // "dummy" entries are skipped, such as the terminator in a wallpaper link list.
	        if (!url.equals("dummy")) {
		        String fileName = WallDlActivity.toFileName(url);
		        File file = new File(targetDir, fileName);
		        // Files already on disk are neither downloaded again nor tracked.
		        if (!file.exists()) {
		            pendingFiles.add(file);
		            InputStream inputstream = null;
		            try {
		                inputstream = new URL(url).openStream();
		                DialogUtil.copyStream(inputstream, file);
		                // A file finished before any cancel is kept.
		                if (!isCancelled()) pendingFiles.remove(file);
			        } catch (MalformedURLException e) {
			            DebugLog.error();
			            // A malformed URL ends the whole batch as a failure, and the remaining
			            // URLs are not tried.
			            return Boolean.valueOf(false);
			        } catch (IOException e) {
			            DebugLog.error();
			            // The partial file is removed, and the rest of the batch is abandoned.
			            if (file.exists()) file.delete();
			            return Boolean.valueOf(false);
		            } finally {
		                DialogUtil.closeQuietly(inputstream);
		            }
	            }
            }
        }
        // The result is also true when every entry was skipped, e.g. all files already existed.
        return Boolean.valueOf(true);
    }

    protected final Object doInBackground(Object params[]) {
        // The cast works because execute(urls) passes the String[] itself as the varargs array.
        return downloadFiles((String[])params);
    }

    protected final void onPostExecute(Object result) {
        Boolean success = (Boolean)result;
        DebugLog.debug();
        progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
        if (success != null && success.booleanValue()) {
            // "{0}" is replaced with an empty string, so the toast shows no path.
            String message = context.getText(R.string.message_dl_success).toString().replace("{0}", "");
            ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(context, R.string.error_dl_fail, Toast.LENGTH_LONG).show();
        }
        // On cancellation onCancelled runs instead of this method, so the list is still there for
        // it to clean up.
        if (pendingFiles != null) {
            pendingFiles.clear();
            pendingFiles = null;
        }
    }

    protected final void onProgressUpdate(Object values[]) {
        String messages[];
        messages = (String[])values;
        // Only the first string passed to publishProgress is shown.
        progressDialog.setMessage(messages[0]);
    }

    public FileDownloadTask(Context ctx, File dir) {
        super();
        pendingFiles = new ArrayList();
        context = ctx;
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setOnCancelListener(new FileDownloadCancelListener(this));
        targetDir = dir;
    }

    protected final void onCancelled() {
        DebugLog.debug();
        super.onCancelled();
        progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
        // Remove files that may have been left partially written
        for (File f: (ArrayList<File>) pendingFiles) {
        	// Missing files are skipped, and delete failures are ignored so every remaining file
        	// is still tried.
        	if (!f.exists()) continue;
        	try { f.delete(); } catch (Exception e) { continue; }
        }
        context = null;
    }

    protected final void onPreExecute() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getText(R.string.progress_dl_message));
        progressDialog.show();
    }

    private Context context;
    ProgressDialog progressDialog;
    File targetDir;
    ArrayList pendingFiles;
}
