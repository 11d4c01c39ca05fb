/*
 * Negative-button handler for the wallpaper download dialog. Its click does nothing, so the button
 * press simply closes the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class WallDlCancelListener
implements DialogInterface.OnClickListener {
    final WallDlWebViewClient client;

    WallDlCancelListener(WallDlWebViewClient wallDlWebViewClient) {
    	client = wallDlWebViewClient;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
