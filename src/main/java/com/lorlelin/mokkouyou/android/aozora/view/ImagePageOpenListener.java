/*
 * On a dialog button press, renders the page at the first stored index with the stored zoom and
 * shows the bitmap in the reader, or shows a short toast saying it is not an illustration page
 * when rendering returns null.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class ImagePageOpenListener implements DialogInterface.OnClickListener
{
	final ReaderMenuClickListener owner;
	private final int[] pageIndices;
	private final float zoom;
	
	ImagePageOpenListener(ReaderMenuClickListener owner, int[] pageIndices, float zoom)
	{
		this.owner = owner;
		this.pageIndices = pageIndices;
		this.zoom = zoom;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Bitmap bitmap = owner.reader.renderPage(pageIndices[0], zoom);
		if (bitmap == null)
		{
			ToastHelper.makeText(owner.context,
					"挿絵のページではありません", Toast.LENGTH_SHORT).show();
		} else
		{
			owner.reader.showBitmap(bitmap);
		}
	}
}
