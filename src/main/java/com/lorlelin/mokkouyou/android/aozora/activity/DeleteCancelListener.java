/*
 * Negative-button handler for the bookmark delete dialog built by ShioriItemLongClickListener. It
 * does nothing, so pressing the button only closes the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final ShioriItemLongClickListener owner;

    DeleteCancelListener(ShioriItemLongClickListener shioriItemLongClickListener) {
        this.owner = shioriItemLongClickListener;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
