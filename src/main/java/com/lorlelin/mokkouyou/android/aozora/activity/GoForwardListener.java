/*
 * Click handler that moves the activity's WebView one page forward in its history, and does
 * nothing when there is no next page.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class GoForwardListener
implements android.view.View.OnClickListener {
    final WebViewActivity activity;

    GoForwardListener(WebViewActivity webViewActivity) {
    	activity = webViewActivity;
    }

    public final void onClick(View view) {
        if (activity.webView.canGoForward())
            activity.webView.goForward();
    }
}
