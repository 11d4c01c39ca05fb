/*
 * Font download screen. onCreate resolves a writable font directory under the SD directory and
 * then loads a remote font page into a WebView handled by FontDlWebViewClient. The two static
 * directories outlive the activity and are read by isFontInstalled, which checks both the
 * "aoisorafont" directory and the "aoisora/font" directory for a file.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

public class FontDlActivity extends BaseAdActivity {
	/**
	 * Ends up as <sd>/aoisora/font, or null when that directory cannot be created, is not writable
	 * or is a file.
	 */
	static File fontDir;
	private static File aoisoraFontDir;
	
	public static boolean isFontInstalled(String fileName) {
		// && binds tighter than ||, so this reads as (aoisoraFontDir has the file) or (fontDir has
		// the file). It needs aoisoraFontDir to have been set by a successful onCreate.
		return aoisoraFontDir.exists() && new File(aoisoraFontDir, fileName).exists() ||
			fontDir != null && new File(fontDir, fileName).exists();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (preferences.getBoolean("fullScreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setTitle("フォントダウンロード");
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	//タイトルバーにプログレスアイコン表示

		fontDir = getSdDirectory();
		if (fontDir == null || !fontDir.canWrite()) {
			ToastHelper.makeText(this, "SDが存在しません", Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			// aoisorafont sits directly under the SD directory, beside aoisora, and is never
			// created here.
			aoisoraFontDir = new File(fontDir, "aoisorafont");
			// These two steps turn <sd> into <sd>/aoisora/font.
			fontDir = new File(fontDir, "aoisora");
			fontDir = new File(fontDir, "font");
			if (!fontDir.exists()) {
				if (!fontDir.mkdirs()) {
					ToastHelper.makeText(this, R.string.error_sd_makedir, Toast.LENGTH_LONG).show();
					fontDir = null;
				}
			} else if (!fontDir.canWrite()) {
				ToastHelper.makeText(this, R.string.error_sd_writable, Toast.LENGTH_LONG).show();
				fontDir = null;
			} else if (fontDir.isFile()) {
				// Fills the {0} placeholder of the message with the directory name "aoisora".
				ToastHelper.makeText(this, getText(R.string.error_sd_not_dir).toString().replace("{0}", "aoisora"), Toast.LENGTH_LONG).show();
				fontDir = null;
			}
		}
		setContentView(R.layout.fontbrowse);

		WebView webView = (WebView) findViewById(R.id.FontWebView);
		webView.setWebViewClient(new FontDlWebViewClient());

		String url = "https://app-host.example/aoisorapro/font.html";
		webView.loadUrl(url);
		showAd();
	}

	/**
	 * Keeps the text after the last '/'. For example, ".../font/a.ttf" gives "a.ttf", a URL ending
	 * in '/' gives "", and a string with no '/' comes back unchanged.
	 */
	public static String getFileName(String url) {
		int index = url.lastIndexOf("/");
		if (index >= 0) {
			url = url.substring(index + 1);
		}
		return url;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
