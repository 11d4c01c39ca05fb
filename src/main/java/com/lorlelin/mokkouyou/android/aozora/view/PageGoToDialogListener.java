/*
 * Moves the reader to a page typed as a 1-based number, clamped to the book's range, and redraws
 * it.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.widget.EditText;

final class PageGoToDialogListener implements DialogInterface.OnClickListener
{
	final ReaderMenuClickListener owner;
	private final EditText input;
	
	PageGoToDialogListener(ReaderMenuClickListener owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		int page = 0;
		final String text = input.getText().toString();
		try
		{
			// Converts to a 0-based index: input 5 with 3 pages gives 4, which is clamped to 2,
			// and input 0 becomes 0. Non-numeric text throws before the assignment, so index 0 is
			// used.
			page = Integer.parseInt(text) - 1;
			if (page + 1 >= owner.reader.pages.size())
			{
				page = owner.reader.pages.size() - 1;
			}
			else if (page < 0) page = 0;
		} catch (Exception e)
		{
			owner.reader.pageIndex = page;
			owner.reader.updatePage();
			return;
		}
		owner.reader.pageIndex = page;
		owner.reader.updatePage();
	}
}
