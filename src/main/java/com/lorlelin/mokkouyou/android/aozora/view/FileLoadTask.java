/*
 * Fills a PageView's page list off the UI thread behind an indeterminate progress dialog.
 * doInBackground appends image entry names from view.archive when one is set, or else the absolute
 * paths of matching files in view.file, and then sorts the list. onPostExecute resets the view and
 * closes the dialog. Cancelling the dialog, or finding no pages, finishes the hosting activity.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

final class FileLoadTask extends AsyncTask{
	boolean running = true;
	private PageView view;
	private Context context;
	ProgressDialog progressDialog;
	
	public FileLoadTask(PageView view){
		this.view = view;
		this.context = view.getContext();
		progressDialog = new ProgressDialog(context);
		// Cancelling the dialog (for example with the back key) cancels this task, which then runs
		// onCancelled instead of onPostExecute.
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
	}
	
	
	@Override
	protected final void onCancelled() {
		DebugLog.trace();
		super.onCancelled();
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		Activity activity = (Activity)this.context;
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
		// Drops these references so the cancelled task no longer holds the view and activity.
		view = null;
		context = null;
	}
	
	@Override
	protected final void onPreExecute() {
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(context.getText(R.string.progress_message));
		progressDialog.show();
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		File dir = view.file;
		List<String> pageList = view.pageList;
		// The String[] is passed as the varargs array itself, so onProgressUpdate can cast values
		// back to String[].
		publishProgress(new String[]{context.getText(R.string.progress_message).toString()});
		if(dir != null){ //ファイルのロード
			// 必要に応じてアーカイブも対応する
			if(view.archive != null){
				// アーカイブにロードしなおし
				Enumeration entries = view.archive.entries();
				if(entries != null){
					while(entries.hasMoreElements()){
						ArchiveEntry entry = (ArchiveEntry)entries.nextElement();
						// The name is lowercased only for the extension check; the original entry
						// name is what gets stored.
						if(entry != null && !entry.isDirectory() && PageView.isImagePath(entry.getName().toLowerCase())){
							pageList.add(entry.getName());
						}
					}
				}
			}
			else{
				//ファイルをロードしなおし
				File[] files = dir.listFiles(new ExtensionFilenameFilter(this));
				for(int i=0;files != null && i<files.length;i++){
					pageList.add(files[i].getAbsolutePath());
				}
			}
		}
		Collections.sort(pageList, new StringComparator(this));
		return view;
	}


	@Override
	protected final void onPostExecute(Object result) {
		DebugLog.trace();
		view.resetPage(true);
		progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
		// When no pages are found, the activity finishes with result code -910 instead of showing
		// an empty view.
		if(view.pageList.size() == 0){
			Activity activity = (Activity)view.getContext();
			activity.setResult(-910);
			activity.finish();
		}
		view.invalidate();
	}
	
	@Override
	protected final void onProgressUpdate(Object... values) {
		String[] messages = (String[]) values;
		progressDialog.setMessage(messages[0]);
	}
}
