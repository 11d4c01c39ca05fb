/*
 * Resets search state when its popup closes. It keeps whatever DialogUtil returns for the stored
 * dialog, empties the input and both query strings, and clears the showing flag.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.widget.PopupWindow;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

final class SearchDismissListener implements PopupWindow.OnDismissListener {

	final BookReaderView reader;


	SearchDismissListener(BookReaderView reader) {
		this.reader = reader;
	}


	@Override
	public final void onDismiss() {
		reader.searchDialog = DialogUtil.dismissAlertDialog(reader.searchDialog);
		reader.searchInput.setText("");
		reader.lastQuery = reader.pendingQuery = "";
		reader.searchShowing = false;
	}

}
