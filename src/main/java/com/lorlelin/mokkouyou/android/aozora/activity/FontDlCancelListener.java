/*
 * Negative-button listener for the font download prompt; it does nothing itself, since the
 * AlertDialog dismisses on the click anyway.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class FontDlCancelListener implements DialogInterface.OnClickListener {

    final FontDlWebViewClient parent;

    FontDlCancelListener(FontDlWebViewClient parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
