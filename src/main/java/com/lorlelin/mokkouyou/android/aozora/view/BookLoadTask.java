/*
 * Gathers a FileBrowser's image pages in the background behind an indeterminate progress dialog,
 * then hands control back to the browser to draw. The constructor builds the dialog from the
 * browser's context and attaches BookLoadCancelListener to it. onPreExecute shows the dialog,
 * doInBackground fills and sorts the browser's pagePaths list, and onPostExecute dismisses the
 * dialog, marks the browser loaded and calls drawPage. A cancelled task instead finishes the
 * activity with RESULT_CANCELED and drops its references.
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

/**
 * 画像ページ一覧読み込みのタスク
 */
final class BookLoadTask extends AsyncTask<Object, String, FileBrowser> {
    ProgressDialog progressDialog;
    private FileBrowser browser;
    private Context context = null;
    boolean enabled = true;

    protected final FileBrowser doInBackground(Object[] params) {
        Enumeration<ArchiveEntry> entries;
        ArchiveEntry entry;
        File file = this.browser.file;
        List<String> pageList = this.browser.pagePaths;
        // Runs on the worker thread; the message reaches the dialog through onProgressUpdate on
        // the UI thread.
        publishProgress(new String[]{this.context.getText(R.string.progress_message).toString()});
        if (file != null) {
            // With an archive as pageSource, entries are filtered by their lowercased name but
            // stored with the original name, because that is the name archive lookups use.
            if (null != this.browser.pageSource) {
                entries = this.browser.pageSource.entries();
                if (entries != null) {
                    while (entries.hasMoreElements()) {
                        entry = entries.nextElement();
                        if (entry != null && !entry.isDirectory()) {
                            String name = entry.getName().toLowerCase();
                            if (FileBrowser.isImageFile(name)) {
                                pageList.add(entry.getName());
                            }
                        }
                    }
                }
            } else {
                // Without a pageSource, file is a directory and pages are stored as absolute
                // paths.
                File[] files = file.listFiles(new ImageFileFilter(this));
                for (int i = 0; files != null && i < files.length; i++) {
                    pageList.add(files[i].getAbsolutePath());
                }
            }
        }
        // Sorting also runs when file is null, and then sorts an empty list.
        Collections.sort(pageList, new PageOrderComparator(this));
        return this.browser;
    }

    protected final void onPostExecute(FileBrowser result) {
        DebugLog.info();
        progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
        // An empty list finishes the activity with the result code -910, yet the browser is still
        // marked loaded and asked to draw.
        if (this.browser.pagePaths.size() == 0) {
            Activity activity = (Activity)this.browser.getContext();
            activity.setResult(-910);
            activity.finish();
        }
        this.browser.loaded = true;
        this.browser.drawPage();
    }

    protected final void onProgressUpdate(String[] values) {
        this.progressDialog.setMessage(values[0]);
    }

    public BookLoadTask(FileBrowser browser) {
        this.browser = browser;
        this.context = this.browser.getContext();
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setOnCancelListener(new BookLoadCancelListener(this));
    }

    protected final void onCancelled() {
        DebugLog.info();
        super.onCancelled();
        this.progressDialog = DialogUtil.dismissProgressDialog(this.progressDialog);
        Activity activity = (Activity)this.context;
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        // Clearing both references makes any later callback on this task fail rather than touch a
        // finished activity.
        this.context = null;
        this.browser = null;
    }

    protected final void onPreExecute() {
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(this.context.getText(R.string.progress_message));
        this.progressDialog.show();
    }
}
