package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class BackupConfirmListener implements DialogInterface.OnClickListener {

    private final BackupExportClickListener backupExportClickListener;

    BackupConfirmListener(final BackupExportClickListener backupExportClickListener) {
        super();
        this.backupExportClickListener = backupExportClickListener;
    }

    /**
     * Each OK starts a new task; importTask holds the latest one, with this dialog's isImport flag
     * and prefs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        backupExportClickListener.activity.importTask = new ExportTask(backupExportClickListener.activity, backupExportClickListener.activity, backupExportClickListener.isImport, backupExportClickListener.prefs);
        backupExportClickListener.activity.importTask.execute();
    }
}
