/*
 * A dialog button listener that does nothing. It is used for buttons whose only job is to let the
 * dialog close through the dialog's own button handling.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

/**
 * 何もしないボタンのリスナ。
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {

    /** 親画面。 */
    final SettingApplicationActivity activity;

    EmptyClickListener(SettingApplicationActivity activity) {

        super();
        this.activity = activity;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)  {

        // nop
    }
}
