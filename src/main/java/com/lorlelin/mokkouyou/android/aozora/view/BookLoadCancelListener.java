/*
 * Cancel listener that stops the BookLoadTask held in owner when its dialog is cancelled.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

final class BookLoadCancelListener implements DialogInterface.OnCancelListener {
	
	final BookLoadTask owner;

	BookLoadCancelListener(BookLoadTask owner) {
		this.owner = owner;
	}

	/**
	 * Cancels the owning task and allows its background thread to be interrupted.
	 */
	public final void onCancel(DialogInterface dialog) {
		this.owner.cancel(true);
	}
}
