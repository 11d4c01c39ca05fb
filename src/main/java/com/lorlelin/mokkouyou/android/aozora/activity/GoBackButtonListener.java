/*
 * Click handler that moves the activity's WebView one page back in its history, doing nothing when
 * there is none.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class GoBackButtonListener
implements android.view.View.OnClickListener {
	public final void onClick(View view) {
	    if(activity.webView.canGoBack())
	        activity.webView.goBack();
	}

	GoBackButtonListener(WebViewActivity webViewActivity) {
		activity = webViewActivity;
	}

	final WebViewActivity activity;
}
