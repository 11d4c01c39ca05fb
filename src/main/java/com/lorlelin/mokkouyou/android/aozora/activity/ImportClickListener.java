/*
 * Handles the backup screen's export and import button. It first requires a writable aoisoraDir
 * and then shows a confirmation dialog. Pressing OK hands this object to ImportConfirmListener,
 * which reads activity, settingOnly and prefs to start an ImportSettingTask.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

/**
 * Asks for confirmation before a backup export or import; nothing is written until OK is pressed.
 */
final class ImportClickListener implements View.OnClickListener {

    final SettingBackupActivity activity;
    /**
     * Not final: the confirm listener reads it at the moment OK is pressed, so the task gets
     * whatever value is stored here by then.
     */
    SharedPreferences prefs;

    public ImportClickListener(final SettingBackupActivity activity, boolean settingOnly, SharedPreferences prefs) {
        super();
        this.activity = activity;
        this.settingOnly = settingOnly;
        this.prefs = prefs;
    }

    /**
     * true selects the btn_export1 and message_import1 texts and false selects the btn_export2 and
     * message_import2 texts; the same flag is passed on to the task.
     */
    boolean settingOnly;

    public final void onClick(View v) {
        // The dialog opens only when aoisoraDir is set and writable; otherwise a toast reports that
        // storage is not ready.
        if (activity.aoisoraDir != null && activity.aoisoraDir.canWrite()) {
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(v.getContext());
            if (settingOnly) {
                builder.setTitle(R.string.btn_export1);
                builder.setMessage(R.string.message_import1);
            } else {
                builder.setTitle(R.string.btn_export2);
                builder.setMessage(R.string.message_import2);
            }
            builder.setPositiveButton(R.string.com_ok, new ImportConfirmListener(this));
            builder.setNegativeButton(R.string.com_cancel, null);
            // Not cancelable, so only OK or Cancel closes it; Cancel has no listener and does
            // nothing else.
            builder.setCancelable(false);
            builder.show();
        } else {
            ToastHelper.makeText(v.getContext(), R.string.pref_dialog_warn_sd_notready, Toast.LENGTH_LONG).show();
        }
    }
}
