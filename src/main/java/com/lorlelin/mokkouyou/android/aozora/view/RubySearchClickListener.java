/*
 * Lists, in a dialog, every ruby annotation of the owner view whose base text contains the word in
 * its search box, each row shown as base:reading.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

final class RubySearchClickListener implements View.OnClickListener {
	
	final BookReaderView ownerView;

	/**
	 * コンストラクタ
	 * @param ownerView BookReaderView
	 */
	RubySearchClickListener(final BookReaderView ownerView) {
		this.ownerView = ownerView;
	}
	
	@Override
	public final void onClick(View v) {
		final String searchWord = ownerView.searchInput.getText().toString();
		// A blank word does nothing, but matching uses the untrimmed word.
		if (searchWord.trim().length() == 0) {
			return;
		}
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(v.getContext()); // 選択ダイアログ
		final ArrayList resultArray = new ArrayList();
		for (final Iterator iterator = ownerView.rubyTargets.iterator(); iterator.hasNext();) {
			// The cast needs rubyTargets to hold only RubyEntry objects.
			final RubyEntry ruby = (RubyEntry)iterator.next();
			// Rubies must be ordered by lineIndex; only those up to the current line are searched.
			if (ruby.lineIndex > ownerView.textLine) break; // 現在以降の検出を打ち切る。
			final String baseText = ruby.baseText; // 親文字を取得する。
			// A case-sensitive substring test: searching 輩 matches the base 吾輩, and equal entries
			// on different lines each add a row.
			if (baseText.contains(searchWord)) {
				resultArray.add(ruby.toString());
			}
		}
		// Reversed so the match nearest the current page is listed first.
		Collections.reverse(resultArray);
		// The list has no click handler; the dialog is kept on the owner.
		dialogBuilder.setItems((CharSequence[])resultArray.toArray(new String[0]), null);
		ownerView.searchDialog = dialogBuilder.show();
	}

}
