/*
 * Handles a tap in the heading list dialog. The tapped position indexes the reader's chapterPages
 * list, and that value becomes the reader's page index before drawPage renders it.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

/**
 * Jumps to the page of the tapped heading and redraws.
 */
final class ChapterListClickListener implements DialogInterface.OnClickListener {

	final ReaderMenuClickListener owner;


	ChapterListClickListener(ReaderMenuClickListener owner) {
		this.owner = owner;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// 選択された見出しのページへ移動して再描画
		owner.reader.pageIndex = owner.reader.chapterPages.get(which);
		owner.reader.drawPage();
	}

}
