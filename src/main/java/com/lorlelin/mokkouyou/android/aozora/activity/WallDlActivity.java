/*
 * Prepares a wallpaper folder and shows a download page. onCreate resolves the folder
 * aoisora/.wallpaper under the SD directory, creating it when it is missing. It then opens the
 * page in a WebView that uses WallDlWebViewClient. The static wallDir is shared with fileExists,
 * so a folder that cannot be used makes every lookup false. toFileName reduces a path or URL to
 * its last segment.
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

public class WallDlActivity extends BaseAdActivity {
	/**
	 * This is null when the directory is unusable; no file counts as present then.
	 */
	static File wallDir;
	public static boolean fileExists(String fileName) {
		return wallDir != null && (new File(wallDir, fileName)).exists();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// 全画面指定
		if (preferences.getBoolean("fullScreen", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 画面タイトル
		this.setTitle("wall download");

		// プログレスバーの表示
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		wallDir = getSdDirectory();
		// With no SD directory, or one that cannot be written, the result is cancelled. finish()
		// does not return early, so the layout and page below are still set up.
		if (wallDir == null || !wallDir.canWrite()) {
			ToastHelper.makeText(this, "SD\u304c\u5b58\u5728\u3057\u307e\u305b\u3093",
					Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			wallDir = new File(wallDir, "aoisora");
			wallDir = new File(wallDir, ".wallpaper");
			// Each failing check below sets wallDir to null, so fileExists reports false while the
			// page still loads.
			if (!wallDir.exists()) {
				if (!wallDir.mkdirs()) {
					ToastHelper.makeText(this,
							R.string.error_sd_makedir, Toast.LENGTH_LONG)
							.show();
					wallDir = null;
				}
			} else if (!wallDir.canWrite()) {
				ToastHelper.makeText(this, R.string.error_sd_writable,
						Toast.LENGTH_LONG).show();
				wallDir = null;
			} else if (wallDir.isFile()) {
				ToastHelper.makeText(
						this,
						getText(R.string.error_sd_not_dir).toString().replace(
								"{0}", "aoisora"),
						Toast.LENGTH_LONG).show();
				wallDir = null;
			}
		}

		// ウィンドウ作成
		setContentView(R.layout.fontbrowse);

		// webviewの設定
		WebView webView = (WebView) findViewById(R.id.FontWebView);
		webView.setWebViewClient(new WallDlWebViewClient());

		// 外部アドレス取得
		webView.clearCache(true);
		webView.loadUrl("https://wallpaper-host.example/app/wall.html");
		showAd();
	}

	/**
	 * fileNameを取り出す
	 */
	public static String toFileName(String s) {
		// "a/b/c.png" gives "c.png". A string without a slash is returned unchanged, and one
		// ending in a slash gives an empty string.
		int index = s.lastIndexOf("/");
		if (index >= 0)
			s = s.substring(index + 1);
		return s;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
