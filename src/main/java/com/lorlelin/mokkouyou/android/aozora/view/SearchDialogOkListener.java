/*
 * On a dialog button press, forgets the reader's search dialog and clears its search state, ending
 * the current search.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

final class SearchDialogOkListener implements DialogInterface.OnClickListener
{
	final ReaderMenuClickListener owner;
	SearchDialogOkListener(ReaderMenuClickListener owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		owner.reader.searchDialog = null;
		owner.reader.clearSearch();
	}
}
