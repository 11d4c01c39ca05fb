/*
 * Click handler that moves the activity's WebView one page back in its history, doing nothing when
 * there is no earlier page.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class GoBackListener
implements android.view.View.OnClickListener {
    final WebViewActivity activity;
 
    GoBackListener(WebViewActivity webViewActivity) {
    	activity = webViewActivity;
    }
 
    public final void onClick(View view) {
        if (activity.webView.canGoBack())
            activity.webView.goBack();
    }
}
