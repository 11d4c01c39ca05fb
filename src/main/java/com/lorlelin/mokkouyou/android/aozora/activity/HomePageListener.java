/*
 * Click handler that loads the fixed top index page into the activity's WebView, whatever page is
 * currently shown.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

final class HomePageListener
implements android.view.View.OnClickListener {

	public final void onClick(View view) {
	    activity.webView.loadUrl("http://www.aozora.gr.jp/index_pages/index_top.html");
	}

	HomePageListener(WebViewActivity webViewActivity) {
		activity = webViewActivity;
	}

	final WebViewActivity activity;
}
