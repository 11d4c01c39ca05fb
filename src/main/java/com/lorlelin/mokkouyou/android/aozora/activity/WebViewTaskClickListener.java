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
	private File file;
	private String value2;
	private String value1;
	private String value3;

	/** コンストラクタ。 */
	public WebViewTaskClickListener(WebViewActivity activity, File file,
			String value1, String value2, String value3, Context context) {
		this.activity = activity;
		this.context = context;
		this.file = file;
		this.value2 = value2;
		this.value1 = value1;
		this.value3 = value3;
	}

	/**
	 * ダイアログ選択時に呼ばれるメソッド。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The three values go to the task in the order value1, value2, value3, which is not the
		// field order. The button index is ignored, so any button starts the download.
		new ImageDownloadTask(activity, context, file).execute(new String[] {
				value1, value2, value3 });
	}
}
