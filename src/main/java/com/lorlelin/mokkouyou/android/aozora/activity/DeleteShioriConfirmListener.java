/*
 * Positive-button handler for the delete dialog built by ShioriItemLongClickListener. It deletes
 * the row from the shiori content provider using the id captured at long-press time, then rebuilds
 * the bookmark list.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

final class DeleteShioriConfirmListener implements DialogInterface.OnClickListener {
    final ShioriItemLongClickListener owner;
    private final long id;
    private final Context context;

    DeleteShioriConfirmListener(ShioriItemLongClickListener shioriItemLongClickListener, long id,
            Context context) {
        this.owner = shioriItemLongClickListener;
        this.id = id;
        this.context = context;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.activity.getContentResolver().delete(
                ContentUris.withAppendedId(
                        Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori"),
                        this.id), null, null);
        // The list is reloaded after the delete so the removed row disappears. It uses the context
        // the long-click listener was built with.
        ShioriListActivity.showShioriList(this.owner.activity, this.context);
    }
}
