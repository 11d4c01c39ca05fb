/*
 * When the search dialog is cancelled, drops the reader's reference to it and clears the reader's
 * search state.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

final class SearchDialogCancelListener implements DialogInterface.OnCancelListener
{
	final ReaderMenuClickListener owner;
	SearchDialogCancelListener(ReaderMenuClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		owner.reader.searchDialog = null;
		this.owner.reader.clearSearch();
	}
}
