/*
 * Moves the page-jump field back one page on click, keeping the result between 1 and the page
 * count; text that is not a number stays as it is.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class PageJumpPrevListener implements View.OnClickListener {

	final ReaderMenuClickListener owner;
	private final EditText pageInput;


	PageJumpPrevListener(ReaderMenuClickListener owner, EditText pageInput) {
		this.owner = owner;
		this.pageInput = pageInput;
	}


	@Override
	public final void onClick(View v) {
		String origPage = pageInput.getText().toString();
		try {
			// Example: 1 gives 0, which is raised back to 1. A value above the page count is
			// lowered to the count.
			int newPage = Integer.parseInt(origPage) - 1;
			if (newPage >= owner.reader.pages.size())
				newPage = owner.reader.pages.size();
			else if (newPage <= 0)
				newPage = 1;
			pageInput.setText("" + newPage);
		} catch (Exception e) {
			// 無視
		}
	}

}
