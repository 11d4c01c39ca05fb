/*
 * Handles link clicks in the wallpaper WebView. A link ending in "|dummy" is treated as a
 * "|"-separated URL list. The list is checked against the wallpaper directory by its .jpg name. If
 * the file is new, a confirmation dialog appears whose OK button starts a FileDownloadTask through
 * DownloadStartListener. Every other non-empty link is refused with a toast. The client also turns
 * the title-bar spinner on while a page loads and off when it finishes.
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

final class WallDlWebViewClient extends WebViewClient {
	public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        super.onPageStarted(webview, url, bitmap);
        ((Activity)webview.getContext()).setProgressBarIndeterminateVisibility(true);
    }

    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        ((Activity)webview.getContext()).setProgressBarIndeterminateVisibility(false);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Returning false lets the WebView handle a null or empty URL itself.
        if (url == null || url.length() == 0) {
            return false;
        }
        // Wallpaper links are '|'-separated URL lists terminated by "dummy"
        boolean isWallpaperLink = url.endsWith("|dummy");
        Context context = webview.getContext();
        if (isWallpaperLink) {
	        DebugLog.debug();
	        String urls[] = url.split("\\|");
	        String fileName = "";
	        // When several entries end in .jpg, the last one sets fileName. With none, it stays
	        // "".
	        for (String filePath: urls) {
	            if (filePath.endsWith(".jpg")) fileName = WallDlActivity.toFileName(filePath);
	        }
	
	        // An already saved wallpaper shows a toast and no dialog.
	        if (WallDlActivity.fileExists(fileName)) {
	            ToastHelper.makeText(context, R.string.error_walldl_exists, Toast.LENGTH_LONG).show();
	            return true;
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(R.string.dialog_dl_title);
	        builder.setMessage(R.string.dialog_walldl_message);
	        // The whole split array is passed on, and FileDownloadTask skips the "dummy" entry.
	        builder.setPositiveButton(R.string.com_ok, new DownloadStartListener(WallDlActivity.wallDir, urls, context));
	        builder.setNegativeButton(R.string.com_cancel, new WallDlCancelListener(this));
	        builder.create().show();
	        return true;
        } else {
	        // Returning true keeps every other link from loading in this WebView.
	        ToastHelper.makeText(context, "現在利用できません", Toast.LENGTH_LONG).show();
	        return true;
        }
    }
}
