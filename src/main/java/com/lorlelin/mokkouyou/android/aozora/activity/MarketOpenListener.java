/*
 * Dialog button handler that sends an ACTION_VIEW intent for a market: URI to open a store page.
 * When no installed app resolves that intent, startActivity throws ActivityNotFoundException,
 * which is caught here and reported with a long toast, so the exception does not escape.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class MarketOpenListener implements DialogInterface.OnClickListener {

    final SettingBaseActivity activity;

    MarketOpenListener(final SettingBaseActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Android Market に遷移する
        Uri uri = Uri.parse("market://details?id=com.example.AozoraProvider");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            ToastHelper.makeText(activity, "Market not found!", Toast.LENGTH_LONG).show();
        }
    }
}
