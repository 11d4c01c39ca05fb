/*
 * Opens the tips web page from the main settings screen with an ACTION_VIEW intent.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class OpenTipsSiteListener implements View.OnClickListener {
    final SettingMainActivity activity;

    OpenTipsSiteListener(SettingMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Uri uri = Uri.parse("http://reader-tips.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // startActivity throws ActivityNotFoundException when no app can view the address; the
            // catch turns that into a long toast instead of a crash.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.makeText(activity, "Brawser not found!", Toast.LENGTH_LONG).show();
        }
    }
}
