/*
 * Dialog click listener whose onClick does nothing, for buttons that need a listener but have no
 * action of their own.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

/**
 * 何もしないリスナー。
 */
final class NoOpDialogListener implements android.content.DialogInterface.OnClickListener {

	final BookReaderView ownerView;

	/**
	 * コンストラクタ
	 * @param ownerView BookReaderView
	 */
	NoOpDialogListener(final BookReaderView ownerView) {
		this.ownerView = ownerView;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
	}

}
