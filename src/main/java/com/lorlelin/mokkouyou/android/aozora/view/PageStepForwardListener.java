/*
 * Adds 1 to the 1-based page number in the input field, clamped to 1 through the page count, so -5
 * becomes 1 and the last page stays put. Non-numeric text is left unchanged.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class PageStepForwardListener implements View.OnClickListener
{
	final ReaderMenuClickListener owner;
	private final EditText input;
	
	PageStepForwardListener(ReaderMenuClickListener owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public final void onClick(View v)
	{
		final String text = this.input.getText().toString();
		try
		{
			int page = Integer.parseInt(text) + 1;
			if (page >= this.owner.reader.pages.size())
			{
				page = this.owner.reader.pages.size();
			}
			else if (page <= 0) page = 1;
			this.input.setText("" + page);
		} catch (Exception e)
		{
		}
	}
}
