/*
 * Runs a text search over the reader's pages when the search dialog's button is pressed, resuming
 * from the reader's searchPage while the term is unchanged. It finds each occurrence of the term's
 * first character, then walks the following characters with the reader's nextSearchPosition, which
 * may cross lines and pages. A full match shows the matching page, and a failed candidate retries
 * from the next occurrence. When nothing remains, a toast is shown and the search dialog is
 * cancelled.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.util.ArrayList;

final class SearchTextListener implements DialogInterface.OnClickListener
{
	private final EditText input;
	final ReaderMenuClickListener owner;
	SearchTextListener(ReaderMenuClickListener owner, EditText input)
	{
		this.owner = owner;
		this.input = input;
	}
	
	@SuppressWarnings("unchecked")
	public final void onClick(DialogInterface dialog, int which)
	{
		final String term = input.getText().toString();
		// A new term resets the search state so the search starts afresh, while the same term
		// keeps searchPage and continues from there.
		if (!term.equals(owner.reader.searchText))
		{
			owner.reader.clearSearch();
			owner.reader.searchText = term;
		}
		if (term == null || term.length() == 0) return;
		final String first = String.valueOf(term.charAt(0));
			final int pageSize = owner.reader.pages.size();
			for (; owner.reader.searchPage < pageSize; owner.reader.searchPage ++)
			{
				BookPage page = (BookPage)owner.reader.pages.get(owner.reader.searchPage);
				// Pages for which hasPath is true are not searched.
				if (page.hasPath()) continue;
				owner.reader.searchLine = 0;	
				ArrayList<PageLine> lines = (ArrayList<PageLine>)page.lines;
				if (lines == null) continue;
				for (int li = owner.reader.searchLine; li < lines.size(); li ++)
				{
					final PageLine line = lines.get(li);
					String lineText = line.text;
					owner.reader.searchChar = 0;
					nextMatch:
					for (int curChar = owner.reader.searchChar; lineText != null;)
					{
					// A failed candidate may have moved on to a later line or page: start again from this one.
					lineText = line.text;
					page = (BookPage)owner.reader.pages.get(owner.reader.searchPage);
					lines = (ArrayList<PageLine>)page.lines;
					final int index = lineText.indexOf(first, curChar);
					if (index < 0)
					{
						break;
					}
					owner.reader.searchLine = li;
					owner.reader.searchChar = index;
					// 1st char found
					SearchPosition position = new SearchPosition(owner.reader);
					position.page = owner.reader.searchPage;
					position.line = li;
					position.index = index;
					String expected = null;
					DebugLog.trace();
					for (int i = 1; i < term.length(); i ++)
					{
						expected = String.valueOf(term.charAt(i));
						position = owner.reader.nextSearchPosition(position, page, lines, lineText);
						String text = "next: " + position.toString();
						DebugLog.trace();
						String found = position.character;
						if (position.page != owner.reader.searchPage)
						{
							page = (BookPage)owner.reader.pages.get(position.page);
							lines = (ArrayList<PageLine>)page.lines;
						}
						if (position.line != li || position.page != owner.reader.searchPage)
						{
							// A negative line from nextSearchPosition ends this candidate, and the
							// scan retries one character after it.
							if (position.line < 0)
							{
								curChar = index + 1;
								continue nextMatch;
							}
							lineText = (lines.get(position.line)).text;
						}
						// A null character means the text ran out partway through the term, so the
						// search stops here and the dialog is cancelled.
						if (found == null)
						{
							ToastHelper.makeText(owner.context,
									"can't find(page end)", Toast.LENGTH_SHORT).show();
							dialog.cancel();
							return;
						}
						if (!found.equals(expected))
						{
							curChar = index + 1;
							continue nextMatch;//goto next match of the first char
						}
					}
					DebugLog.trace();
					// first found!!
					owner.reader.pageIndex = owner.reader.searchPage;
					// Advancing searchPage makes the next press with the same term continue on the
					// following page: a match on page 3 shows page 3 and the next search starts at
					// page 4, so at most one match per page is reported.
					owner.reader.searchPage ++;
					owner.reader.updatePage();
					owner.reader.searchChar = 0;
					owner.reader.searchLine =  0; 
					return;
			        }
				}
			}
			ToastHelper.makeText(owner.context,
					"can't find", Toast.LENGTH_SHORT).show();
			owner.reader.searchDialog.cancel();
	}
}
