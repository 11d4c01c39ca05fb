/*
 * Confirm-button handler that builds a ShioriDeleteTask from the owning task's missing titles and
 * ids, stores it on the ShioriListActivity, and starts it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class DeleteConfirmListener
implements android.content.DialogInterface.OnClickListener {
    final CleanMissingShioriTask owner;

    DeleteConfirmListener(CleanMissingShioriTask owner) {
    	this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int i) {
        owner.shioriActivity.deleteTask = new ShioriDeleteTask(owner.shioriActivity, owner.activity, owner.missingTitles, owner.missingIds);
        // The task takes its ids from the constructor, so execute gets an empty array.
        owner.shioriActivity.deleteTask.execute(new String[0]);
    }
}
