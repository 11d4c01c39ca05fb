/*
 * A long press on a bookmark opens a confirmation dialog. The confirm button deletes the row
 * through DeleteShioriConfirmListener, using the adapter's row id. The cancel button uses
 * DeleteCancelListener, which does nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.lorlelin.mokkouyou.android.aozora.R;

final class ShioriItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ShioriListActivity activity;
    private final Context context;

    ShioriItemLongClickListener(ShioriListActivity shioriListActivity, Context context) {
        this.activity = shioriListActivity;
        this.context = context;
    }

    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapterView.getContext());
        builder.setTitle(R.string.dialog_shiori_delete_title);
        builder.setMessage(R.string.dialog_shiori_delete_confirm);
        builder.setNegativeButton(R.string.dialog_shiori_delete_cancel,
                new DeleteCancelListener(this));
        builder.setPositiveButton(R.string.dialog_shiori_delete_ok,
                new DeleteShioriConfirmListener(this, id, this.context));
        builder.create().show();
        // Returning true consumes the long press, so the ordinary item click does not also fire
        // and open the bookmark.
        return true;
    }
}
