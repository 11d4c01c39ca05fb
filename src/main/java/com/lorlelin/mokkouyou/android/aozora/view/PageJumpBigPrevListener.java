/*
 * Moves the page-jump field back ten pages on click, keeping the result between 1 and the page
 * count; text that is not a number stays as it is.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class PageJumpBigPrevListener implements View.OnClickListener {

	final ReaderMenuClickListener owner;
	private final EditText pageInput;


	PageJumpBigPrevListener(ReaderMenuClickListener owner, EditText pageInput) {
		this.owner = owner;
		this.pageInput = pageInput;
	}


	@Override
	public final void onClick(View v) {
		String origPage = pageInput.getText().toString();
		try {
			// Example: 15 gives 5, and 7 gives -3, which is raised to 1. A parse failure goes to
			// the catch and leaves the field unchanged.
			int newPage = Integer.parseInt(origPage) - 10;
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
