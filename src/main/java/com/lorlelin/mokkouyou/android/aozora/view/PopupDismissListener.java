package com.lorlelin.mokkouyou.android.aozora.view;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {
	
	final BookReaderView ownerView;
	private final BitmapScrollView scrollView;

	PopupDismissListener(final BookReaderView ownerView, final BitmapScrollView scrollView) {
		this.ownerView = ownerView;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void onDismiss() {
		// Frees the popup's bitmap first, then clears the owner's popup through setBitmapPopup(null).
		scrollView.onDetachedFromWindow();
		ownerView.setBitmapPopup(null);
	}

}
