/*
 * Drives the about screen's WebView: the owning activity's indeterminate title progress spinner is
 * shown when a page starts loading and hidden when it finishes, and every link is opened in the
 * same WebView.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AboutWebViewClient extends WebViewClient {

    final AboutActivity activity;

    AboutWebViewClient(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps all navigation inside this view.
        view.loadUrl(url);
        return true;
    }

}
