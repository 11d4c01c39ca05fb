/*
 * Handles link clicks in the content WebView. Ordinary links load in the same view. Links ending
 * in .zip or .txt open a download dialog instead. The dialog works out a save name and a card id
 * from the link, the current page URL and the page title. It offers to save into the app files
 * directory, or to the SD card when one is set, through WebViewTaskClickListener. It also turns
 * the activity's title-bar spinner on while a page loads and off when it finishes.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

final class ContentWebViewClient extends WebViewClient {
	/**
	 * The cast assumes the WebView was created with an Activity as its context.
	 */
	public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        super.onPageStarted(webview, url, bitmap);
        ((Activity)webview.getContext()).setProgressBarIndeterminateVisibility(true);
    }

    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        ((Activity)webview.getContext()).setProgressBarIndeterminateVisibility(false);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
    	// Returning false lets the WebView handle a null or empty URL itself.
    	if(url == null || url.length() == 0) {
    		return false;
    	} else {
    		// Any other link is loaded here, and true consumes the event so the system browser is
    		// not opened.
    		if(!url.endsWith(".zip") && !url.endsWith(".txt")) {
	            webview.loadUrl(url);
	            return true;
    		} else {
		        String pageUrl = webview.getUrl();
		        (new StringBuilder(String.valueOf(url))).append(" selected").toString();
		        DebugLog.debug();
		        // Only two cases reach here: the extension is .zip when the URL ends with it,
		        // otherwise .txt.
		        String extension = ".txt";
		        if(url.endsWith(".zip"))
		            extension = ".zip";
		        String title = webview.getTitle();
		        Context context = webview.getContext();
		        // Any previous dialog is dismissed first, so activity.alertDialog only ever holds
		        // the one shown now.
		        activity.alertDialog = DialogUtil.dismissAlertDialog(activity.alertDialog);
		        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setTitle(R.string.dialog_dl_title);
		        builder.setMessage(R.string.dialog_dl_message);
		        // Takes the last path segment, e.g. ".../files/456_ruby.zip" gives "456_ruby.zip".
		        // A URL with no "/" is used whole.
		        String linkName = url.substring(1 + url.lastIndexOf("/"));
		        // Strips the page file name down to its id, e.g. "card456.html" becomes "card456",
		        // then "456".
		        String cardId = pageUrl.substring(1 + pageUrl.lastIndexOf("/")).replace(".html", "").replace(".htm", "").replace("card", "").replace("#download", "");
		        boolean isCardPage = title.contains("\u56F3\u66F8\u30AB\u30FC\u30C9\uFF1A");
		        String saveName = linkName;
		        if(isCardPage) {
		            saveName = linkName;
		            // A title that is only the prefix, or shorter, keeps linkName as the save
		            // name.
		            if(title.length() > "\u56F3\u66F8\u30AB\u30FC\u30C9\uFF1A".length()) {
		                // Name the file after the book title that follows the card prefix
		                String bookTitle = title.substring(6);
		                (new StringBuilder(String.valueOf(title))).append(", ").append(bookTitle).append(", ").append(linkName).toString();
		                DebugLog.debug();
		                saveName = linkName;
		                // Example: a seven-character title yields a one-character bookTitle, saved
		                // as that character plus ".zip" or ".txt".
		                if(bookTitle.length() > 0)
		                    saveName = (new StringBuilder(String.valueOf(bookTitle))).append(extension).toString();
		            }
		        }
		        builder.setPositiveButton(R.string.dialog_dl_btn_flash, new WebViewTaskClickListener(activity, WebViewActivity.appFilesDir, saveName, url, cardId, context));
		        // The SD card button is added only when sdCardDir is non-null.
		        if(WebViewActivity.sdCardDir != null)
		            builder.setNeutralButton(R.string.dialog_dl_btn_sd, new WebViewTaskClickListener(activity, WebViewActivity.sdCardDir, saveName, url, cardId, context));
		        builder.setNegativeButton(R.string.com_cancel, new ContentDownloadCancelListener(this));
		        // The dialog is kept on the activity so the next download link can dismiss it.
		        activity.alertDialog = builder.create();
		        activity.alertDialog.show();
		        return true;
    		}
    	}
    }

	ContentWebViewClient(WebViewActivity webViewActivity) {
		super();
		activity = webViewActivity;
	}

	final WebViewActivity activity;
}
