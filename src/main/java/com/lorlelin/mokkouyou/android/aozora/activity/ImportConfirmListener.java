/*
 * Turns the OK press of the import confirmation into a running ImportSettingTask, built from the
 * clicking listener's current fields.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class ImportConfirmListener implements DialogInterface.OnClickListener {

    private final ImportClickListener clickListener;

    ImportConfirmListener(final ImportClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    /**
     * Each OK starts a new task; importTask holds the latest one, with this dialog's settingOnly
     * flag and prefs.
     */
    public final void onClick(DialogInterface dialog, int which) {
        // The activity goes in twice: once as the backup screen that owns the progress dialog, and
        // once as the SettingActivity used for toasts and finish.
        clickListener.activity.importTask = new ImportSettingTask(clickListener.activity, clickListener.activity, clickListener.settingOnly, clickListener.prefs);
        clickListener.activity.importTask.execute();
    }
}
