/*
 * Shows the search dialog the reader holds at the moment this runs, not when the runnable was
 * built.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

final class DialogShowRunnable implements Runnable {

	final BookReaderView reader;


	DialogShowRunnable(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void run() {
		reader.searchDialog.show();
	}

}
