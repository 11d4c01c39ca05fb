/*
 * Click handler that moves the activity's WebView one page forward in its history, doing nothing
 * when there is no next page.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class GoForwardButtonListener
implements android.view.View.OnClickListener {

	public final void onClick(View view) {
	if(activity.webView.canGoForward())
	    activity.webView.goForward();
	}

    final WebViewActivity activity;

    GoForwardButtonListener(WebViewActivity webViewActivity) {
    	activity = webViewActivity;
    }
}
