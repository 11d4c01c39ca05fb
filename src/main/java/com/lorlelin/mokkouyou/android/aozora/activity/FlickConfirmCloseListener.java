/*
 * Closes the flick confirmation screen when its button is clicked, writing no preference, unlike
 * the save button's listener.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class FlickConfirmCloseListener implements View.OnClickListener {

    final FlickConfirmActivity activity;

    FlickConfirmCloseListener(FlickConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
