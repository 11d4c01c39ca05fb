/*
 * Closes the bookmark list with RESULT_OK. The other buttons finish it with the numbered codes
 * 201, 202 and 203.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.view.View;

final class ShioriFinishOkListener implements View.OnClickListener {
    final ShioriListActivity activity;

    ShioriFinishOkListener(ShioriListActivity shioriListActivity) {
        this.activity = shioriListActivity;
    }

    public final void onClick(View view) {
        this.activity.setResult(Activity.RESULT_OK);
        this.activity.finish();
    }
}
