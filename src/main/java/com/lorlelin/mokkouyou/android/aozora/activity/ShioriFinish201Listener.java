/*
 * Closes the bookmark list with result code 201, which lets the calling activity tell this button
 * apart from the others.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class ShioriFinish201Listener implements View.OnClickListener {
    final ShioriListActivity activity;

    ShioriFinish201Listener(ShioriListActivity shioriListActivity) {
        this.activity = shioriListActivity;
    }

    public final void onClick(View view) {
        this.activity.setResult(201);
        this.activity.finish();
    }
}
