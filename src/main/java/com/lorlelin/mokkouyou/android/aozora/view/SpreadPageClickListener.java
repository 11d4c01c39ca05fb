/*
 * Renders the second of two facing illustration pages at the chosen scale when its dialog button
 * is pressed. The bitmap is shown on the reader, or a toast appears if rendering returns null.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class SpreadPageClickListener implements DialogInterface.OnClickListener {

	final ReaderMenuClickListener owner;
	private final int[] pages;
	private final float scale;


	SpreadPageClickListener(ReaderMenuClickListener owner, int[] pages, float scale) {
		this.owner = owner;
		this.pages = pages;
		this.scale = scale;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// pages must hold at least two entries; showSpread attaches this listener only when there
		// are exactly two.
		Bitmap bitmap = owner.reader.renderPage(pages[1], scale);
		if (bitmap == null) {
			ToastHelper.makeText(owner.context, "挿絵のページではありません", Toast.LENGTH_SHORT).show();
		} else {
			owner.reader.showBitmap(bitmap);
		}
	}

}
