/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog and
 * changes no state.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class ShioriNoopClickListener implements DialogInterface.OnClickListener {
    final ShioriListActivity activity;

    ShioriNoopClickListener(ShioriListActivity shioriListActivity) {
        this.activity = shioriListActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
