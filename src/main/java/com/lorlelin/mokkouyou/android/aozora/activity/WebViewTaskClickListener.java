package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/**
 * 画像ダウンロードボタン選択用のリスナー。
 * 
 */
final class WebViewTaskClickListener implements DialogInterface.OnClickListener {
	final WebViewActivity activity;
	private Context context;
	private File saveDir;
	private String url;
	private String fileName;
	private String suffix;

	/** コンストラクタ。 */
	public WebViewTaskClickListener(WebViewActivity activity, File saveDir,
			String fileName, String url, String suffix, Context context) {
		this.activity = activity;
		this.context = context;
		this.saveDir = saveDir;
		this.url = url;
		this.fileName = fileName;
		this.suffix = suffix;
	}

	/**
	 * ダイアログ選択時に呼ばれるメソッド。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The three values go to the task in the order fileName, url, suffix, which is not the
		// field order. The button index is ignored, so any button starts the download.
		new ImageDownloadTask(activity, context, saveDir).execute(new String[] {
				fileName, url, suffix });
	}
}
