/*
 * Maps the two items of a text file's open-option dialog to openFileWithType on the activity,
 * always for the file fixed at construction. It has the same shape as the directory and zip
 * open-option listeners.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import java.io.File;

final class TextOpenOptionListener implements android.content.DialogInterface.OnClickListener {

	final SearchableActivity activity;
	private final File file;
	
	TextOpenOptionListener(SearchableActivity activity, File file) {
		super();
		this.activity = activity;
		this.file = file;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 opens the file as type 0 and item 1 as type 1. Any other index cancels the
		// dialog.
		switch (which) {
		case 0:
			activity.openFileWithType(file, 0);
			break;
		case 1:
			activity.openFileWithType(file, 1);
			break;
		default:
			dialog.cancel();
		}
	}
}
