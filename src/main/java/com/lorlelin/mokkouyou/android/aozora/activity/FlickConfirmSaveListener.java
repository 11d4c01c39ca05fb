/*
 * On click, saves the flick length measured by the confirmation view into the activity's shared
 * preferences under "flickLength", then closes the screen.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.view.FlickConfirmView;

final class FlickConfirmSaveListener implements View.OnClickListener {

    final FlickConfirmActivity activity;

    private final FlickConfirmView flickView;

    FlickConfirmSaveListener(FlickConfirmActivity activity, final FlickConfirmView flickView) {
        this.activity = activity;
        this.flickView = flickView;
    }

    @Override
    public final void onClick(View v) {
        final int flickLength = flickView.getFlickLength();
        // 設定保存
        activity.preferences.edit().putInt("flickLength", flickLength).commit();

        activity.finish();
    }

}
