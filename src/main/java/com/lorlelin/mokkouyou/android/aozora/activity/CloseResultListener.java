/*
 * Click handler that sets the WebViewActivity's result to RESULT_OK and then finishes it, closing
 * that screen.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.view.View;

final class CloseResultListener
implements android.view.View.OnClickListener {

	public final void onClick(View view) {
	    activity.setResult(Activity.RESULT_OK);
	    activity.finish();
	}

	CloseResultListener(WebViewActivity webViewActivity) {
		activity = webViewActivity;
	}

	final WebViewActivity activity;
}
