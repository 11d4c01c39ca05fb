/*
 * Saves the full-screen checkbox as fullScreen and then shows a dialog that was prepared by the
 * caller and handed in at construction.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.widget.CompoundButton;

/**
 * フルスクリーンのチェックボックスが変わった場合のリスナ。
 */
final class FullScreenCheckListener implements CompoundButton.OnCheckedChangeListener {

    /** 親画面。 */
    final SettingApplicationActivity activity;

    /** 変更後に表示するダイアログ。 */
    private final AlertDialog dialog;

    /**
     * @param dialog            変更後に表示するダイアログ。
     */
    FullScreenCheckListener(SettingApplicationActivity activity,
                            AlertDialog dialog) {

        this.activity = activity;
        this.dialog = dialog;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
     * (android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
                                       boolean isChecked) {

        // The value is saved before the dialog opens, so the preference already holds the new
        // value while the dialog is on screen.
        activity.preferences.edit().putBoolean("fullScreen", isChecked)
                .commit();

        // The same dialog instance is shown on every toggle, whether full screen is turned on or
        // off, so its text must suit both directions.
        dialog.show();
    }
}
