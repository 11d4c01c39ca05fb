/*
 * Shows a bundled "about" HTML page in a WebView, with a Japanese page for the ja_JP locale and an
 * English page for all others. Back steps through the page's link history and closes the screen
 * only when there is nothing left to go back to.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorlelin.mokkouyou.android.aozora.R;

import java.util.Locale;

public class AboutActivity extends BaseAdActivity {

	private WebView webView;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key presses are always consumed here. Only ACTION_DOWN acts, and ACTION_UP returns
		// true without reaching super, so the base class never handles Back.
		boolean result = true;
		final int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
					// The false return is reached only after finish(), once the WebView has no
					// page history left.
					result = false;
				}
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (preferences.getBoolean("fullScreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	//タイトルバーにプログレスアイコン表示
        setContentView(R.layout.about);
        
        webView = (WebView) findViewById(R.id.AboutMainView);
		
		// Locale.equals compares language, country and variant, so only ja_JP matches; a bare "ja"
		// locale gets the English page.
		if (Locale.JAPAN.equals(getResources().getConfiguration().locale)) {
            webView.loadUrl("file:///android_asset/jp/about.html");
		} else {
			webView.loadUrl("file:///android_asset/en/about.html");
		}
        webView.setWebViewClient(new AboutWebViewClient(this));
	}
}
