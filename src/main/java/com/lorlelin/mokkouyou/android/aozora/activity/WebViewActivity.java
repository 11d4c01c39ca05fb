/*
 * Hosts a browser for an online library site, with back, forward, close and home buttons. onCreate
 * applies full-screen mode from preferences and requests the title progress spinner before setting
 * the content. It then prepares the app's files directory and a writable app folder on external
 * storage, shows an ad, loads the site's top index page and wires up the buttons. The back key
 * walks the WebView's history before closing, and onPause dismisses any open dialogs.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

public class WebViewActivity extends BaseAdActivity {

    WebView webView;

    ProgressDialog progressDialog;


    AlertDialog alertDialog;

    /**
     * These fields are static, so every instance shares these folders and each onCreate overwrites
     * them.
     */
    static File appFilesDir;

    static File sdCardDir;

    /**
     * 戻るキー: 履歴があれば前のページへ、なければ閉じる
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the press and the release of the back key come here, but only the press acts. The
        // release is consumed, false is returned only after finish, and other keys go to the
        // default dispatch.
        boolean ret = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                    ret = false;
                }
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (preferences.getBoolean("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Window features must be requested before setContentView, which is why this call comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // ディレクトリ準備
        appFilesDir = getFilesDir();
        sdCardDir = getSdDirectory();
        if (sdCardDir != null) {
            // An app folder under the external directory is used. The checks below show a toast
            // and set the field to null if the folder cannot be created, is not writable, or is a
            // plain file.
            sdCardDir = new File(sdCardDir, "aoisora");
            if (!sdCardDir.exists()) {
                // 作る
                if (!sdCardDir.mkdirs()) {
                    ToastHelper.makeText(this, R.string.error_sd_makedir, Toast.LENGTH_LONG).show();
                    sdCardDir = null;
                }
            } else {
                if (!sdCardDir.canWrite()) {
                    ToastHelper.makeText(this, R.string.error_sd_writable, Toast.LENGTH_LONG).show();
                    sdCardDir = null;
                } else if (sdCardDir.isFile()) {
                    // The string resource carries a {0} placeholder, which is filled with the
                    // folder name.
                    final CharSequence message = getText(R.string.error_sd_not_dir).toString()
                            .replace("{0}", "aoisora");
                    ToastHelper.makeText(this, message, Toast.LENGTH_LONG).show();
                    sdCardDir = null;
                }
            }
        }
        setContentView(R.layout.aozora_browse);

        // ad
        showAd();

        webView = (WebView) findViewById(R.id.AozoraWebView);
        webView.setWebViewClient(new ContentWebViewClient(this));
        webView.loadUrl("http://www.aozora.gr.jp/index_pages/index_top.html");

        // 戻るボタン
        findViewById(R.id.btnBack).setOnClickListener(new GoBackListener(this));
        final View backButton2 = findViewById(R.id.btnBack2);
        // findViewById returns null when the current layout lacks the second button, so it is
        // wired only when present.
        if (backButton2 != null) {
            backButton2.setOnClickListener(new GoBackButtonListener(this));
        }
        // 進むボタン
        findViewById(R.id.btnForward).setOnClickListener(new GoForwardListener(this));
        final View forwardButton2 = findViewById(R.id.btnForward2);
        if (forwardButton2 != null) {
            forwardButton2.setOnClickListener(new GoForwardButtonListener(this));
        }
        // 中止ボタン
        findViewById(R.id.btnClose).setOnClickListener(new CloseResultListener(this));
        final View closeButton2 = findViewById(R.id.btnClose2);
        if (closeButton2 != null) {
            closeButton2.setOnClickListener(new CloseButtonListener(this));
        }
        // index
        findViewById(R.id.btnHome).setOnClickListener(new HomePageListener(this));
        final View homeButton2 = findViewById(R.id.btnHome2);
        if (homeButton2 != null) {
            homeButton2.setOnClickListener(new HomeButtonListener(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialogs on pause keeps them from outliving the visible window; each field
        // takes the value that DialogUtil returns.
        alertDialog = DialogUtil.dismissAlertDialog(alertDialog);
        progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
