/*
 * OK-button handler that starts a FileDownloadTask fetching the stored URL list into the target
 * directory with the given context.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

final class DownloadStartListener
implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int i) {
        // A new task is built on every click because an AsyncTask can be executed only once.
        new FileDownloadTask(context, targetDir).execute(urls);
    }

    public DownloadStartListener(File dir, String urlList[], Context ctx) {
        targetDir = dir;
        urls = urlList;
        context = ctx;
    }

    private Context context;
    private File targetDir;
    private String urls[];
}
