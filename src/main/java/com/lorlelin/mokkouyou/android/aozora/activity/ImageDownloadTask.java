/*
 * Downloads one file in the background into a target directory. It shows progress in a dialog kept
 * on the WebViewActivity, which this task shares with the activity and its cancel listener. The
 * parameters are a file name, a URL and a suffix. The file name must resolve inside the directory.
 * A taken name is retried with the suffix. The result is the saved File, or null on any failure,
 * and onPostExecute turns that into a success or failure toast.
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

final class ImageDownloadTask extends AsyncTask {
	private File downloadFile(String args[]) {
		InputStream inputstream  = null;
		// Expects at least three strings in this order: file name, URL, suffix.
		String fileName = args[0];
		String url = args[1];
		String suffix = args[2];
		File file = new File(targetDir, fileName);
		// Names that resolve outside targetDir, e.g. with "../", return null without downloading.
		if(!isInsideDir(targetDir, file))
			return null;
		if(file.exists()) {
			// Name taken: retry with the suffix inserted before the extension
			file = new File(targetDir, fileName.replace(".", suffix + "."));
			if(!isInsideDir(targetDir, file))
				return null;
			// When the suffixed name also exists, that file is returned unchanged and reported as
			// a success.
			if(file.exists())
				return file;
		}
		try {
			inputstream = new URL(url).openStream();
			DialogUtil.copyStream(inputstream, file);
		} catch (MalformedURLException e) {
			DebugLog.error();
			return null;
		} catch (IOException e) {
			DebugLog.error();
			// A partly written file is removed so a failed download leaves nothing behind.
			if(file.exists())
				file.delete();
			return null;
		} finally {
			DialogUtil.closeQuietly(inputstream);
		}
		return file;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// A null dir falls back to the canonical path of "", the process working directory.
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			// The trailing separator stops "/data/files2/x" from matching a base of "/data/files".
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			// Canonical paths resolve "..", so "/data/files/../x" becomes "/data/x" and fails.
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	protected final Object doInBackground(Object params[]) {
		return downloadFile((String[])params);
	}

	protected final void onPostExecute(Object result) {
		File file = (File)result;
		DebugLog.debug();
		// The shared dialog is dismissed and the field takes the returned value.
		activity.progressDialog = DialogUtil.dismissProgressDialog(activity.progressDialog);
		if(file == null) {
			ToastHelper.makeText(context, R.string.error_dl_fail, Toast.LENGTH_LONG).show();
		} else {
			// "{0}" in the message is replaced with the saved file's absolute path.
			String message = context.getText(R.string.message_dl_success).toString().replace("{0}", file.getAbsolutePath());
			ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	protected final void onProgressUpdate(Object values[]) {
		String messages[]=  (String[])values;
		activity.progressDialog.setMessage(messages[0]);
	}

	public ImageDownloadTask(WebViewActivity webViewActivity, Context ctx, File dir) {
		super();
		activity = webViewActivity;
		context = ctx;
		// Any dialog the activity already holds is dismissed before a new one replaces it.
		activity.progressDialog = DialogUtil.dismissProgressDialog(activity.progressDialog);
		activity.progressDialog = new ProgressDialog(ctx);
		activity.progressDialog.setOnCancelListener(new ImageDownloadCancelListener(this));
		targetDir = dir;
	}

	protected final void onCancelled() {
		DebugLog.debug();
		super.onCancelled();
		activity.progressDialog = DialogUtil.dismissProgressDialog(activity.progressDialog);
		// Context is cleared after the dialog is dismissed, since nothing later uses it.
		context = null;
	}

	protected final void onPreExecute() {
		activity.progressDialog.setIndeterminate(true);
		activity.progressDialog.setMessage(context.getText(R.string.progress_dl_message));
		activity.progressDialog.show();
	}

	final WebViewActivity activity;
	private Context context;
	File targetDir;
}
