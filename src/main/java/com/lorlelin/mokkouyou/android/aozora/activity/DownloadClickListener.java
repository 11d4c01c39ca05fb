/*
 * Dialog button handler that starts a new FontDownloadTask on each press, downloading the stored
 * URLs into the stored directory.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	private Context context;
	private File file;
    private String[] urls;
	public DownloadClickListener(File file, String[] downloadUrl, Context context) {
		this.context=context;
		this.file=file;
        this.urls = downloadUrl;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An AsyncTask runs only once, so a fresh task is built per click; two presses start two
        // separate downloads.
        new FontDownloadTask(context, file).execute(urls);
    }

}
