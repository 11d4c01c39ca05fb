/*
 * Adds 10 to the 1-based page number in the input field, clamped to 1 through the page count, so
 * 95 with 100 pages shows 100. Non-numeric text is left unchanged.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class PageSkipForwardListener implements View.OnClickListener
{
	final ReaderMenuClickListener owner;
	private final EditText input;
	
	PageSkipForwardListener(ReaderMenuClickListener owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	public final void onClick(View v)
	{
		final String text = input.getText().toString();
		try
		{
			int page = Integer.parseInt(text) + 10;
			if (page >= owner.reader.pages.size())
			{
				page = owner.reader.pages.size();
			}
			else if (page <= 0) page = 1;
			input.setText("" + page);
		} catch (Exception e)
		{
		}
	}
}
