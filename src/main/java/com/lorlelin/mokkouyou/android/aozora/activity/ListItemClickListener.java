/*
 * Fills the SD path input field with the entry the user taps in a list dialog. Nothing is saved
 * until the setting button is pressed, as the toast tells the user.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.util.ArrayList;

/**
 * 一覧から選択された項目を入力欄に設定するリスナ。
 */
final class ListItemClickListener implements DialogInterface.OnClickListener {

    /** 親画面 */
    final SettingApplicationActivity activity;

    /** 一覧。 */
    private final ArrayList list;

    /**
     * @param list
     *            一覧。
     */
    ListItemClickListener(SettingApplicationActivity activity,
                          ArrayList list) {

        this.activity = activity;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // which is the tapped item's index in list. Items must be CharSequence values such as
        // String, or the cast below throws ClassCastException.
        final Object selItem = list.get(which);
        activity.sdPathEdit.setText((CharSequence) selItem);

        // A short toast asks the user to press the setting button if the value is right.
        ToastHelper
                .makeText(activity,
                        "よろしければ設定ボタンを押下してください。",
                        Toast.LENGTH_SHORT).show();
    }
}
