/*
 * Any dialog button opens a fixed store details page through an ACTION_VIEW intent. If no app can
 * handle the intent, a long toast is shown instead.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

/**
 * 画像ビューアのMarketリンク選択用のリスナー。
 * 
 */
final class MarketLinkClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;

	MarketLinkClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * 画像ビューアのマーケットにすぐとぶ
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("market://details?id=com.example.android.image");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		// That exception is the only one caught, so any other failure still propagates.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastHelper.makeText(activity, "Market not found!", Toast.LENGTH_LONG).show();
		}
	}
}
