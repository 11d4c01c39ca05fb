/*
 * Positive-button handler of the jump dialog: it parses the typed 1-based page number and sets the
 * view's currentPage to a clamped 0-based index.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;

final class JumpClickListener implements OnClickListener {
	final MenuClickListener parent;
	private final EditText input;

	JumpClickListener(MenuClickListener parent, EditText input){
		this.parent = parent;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String page_str = input.getText().toString();
		int page = 0;
		int parsed = 0;
		boolean error = false;
		try{
			parsed = Integer.parseInt(page_str) - 1;
		}
		catch(Exception e){
			error = true;
		}
		// With 10 pages, "15" gives 14, which is at least the size, so page is 9. "0" gives -1, so
		// page stays 0. Text that cannot be parsed also gives 0.
		if(!error){
			try{
				if(parsed + 1 >= parent.view.pageList.size()){
					page = parent.view.pageList.size() - 1;
				}
				else if(parsed >= 0){
					page = parsed;
				}
			}
			catch(Exception e){
				page = parsed;
			}
		}
		parent.view.currentPage = page;
		parent.view.invalidate();
	}

}
