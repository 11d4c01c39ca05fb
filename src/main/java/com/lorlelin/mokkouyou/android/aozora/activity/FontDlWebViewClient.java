/*
 * Intercepts link taps on the font download page. A link ending in "|dummy" is split into
 * pipe-separated pieces. Its .ttf piece decides whether the font is already installed, and if it
 * is not, a confirmation dialog hands the pieces to a download listener. Other non-empty links
 * only raise a toast, and the hosting activity's title spinner tracks page loads.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class FontDlWebViewClient extends WebViewClient {

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ((Activity) view.getContext()).setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        ((Activity) view.getContext()).setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url != null && url.length() != 0) {
            final Context context = view.getContext();
            if (url.endsWith("|dummy")) {
                (new StringBuilder()).append(url).append(" selected").toString();
                DebugLog.log();
                // The pipe is escaped because split takes a regular expression; for example,
                // "a|fonts/x.ttf|dummy" gives three pieces, and fonts/x.ttf is the font piece.
                final String[] items = url.split("\\|");
                String filename = "";
                for (String item : items) {
                    // When several pieces end in .ttf, the last one wins.
                    if (item.endsWith(".ttf")) {
                        filename = FontDlActivity.getFileName(item);
                    }
                }
                if (FontDlActivity.isFontInstalled(filename)) {
                    ToastHelper.makeText(context, R.string.error_fontdl_exists, Toast.LENGTH_LONG).show();
                    return true;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_dl_title);
                builder.setMessage(R.string.dialog_fontdl_message);
                builder.setPositiveButton(R.string.com_ok, new DownloadClickListener(FontDlActivity.fontDir, items, context));
                builder.setNegativeButton(R.string.com_cancel
                        , new FontDlCancelListener(this));
                builder.create().show();
                return true;
            }

            // Any other non-empty link is not loaded; it only shows a "currently unavailable"
            // toast.
            ToastHelper.makeText(context, "現在利用できません", Toast.LENGTH_LONG).show();
            return true;
        } else {
            // Returning false for a null or empty URL leaves the loading to the WebView.
            return false;
        }
    }

}
