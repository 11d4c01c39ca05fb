/*
 * Negative-button handler for the content download dialog. Its click does nothing, so the dialog's
 * own button press simply closes it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class ContentDownloadCancelListener
implements android.content.DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int i) {
	}

	ContentDownloadCancelListener(ContentWebViewClient contentWebViewClient) {
		client = contentWebViewClient;
	}

	final ContentWebViewClient client;
}
