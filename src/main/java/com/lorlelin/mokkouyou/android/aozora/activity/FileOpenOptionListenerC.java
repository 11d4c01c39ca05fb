package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

import java.io.File;

final class FileOpenOptionListenerC implements android.content.DialogInterface.OnClickListener {

	final SearchableActivity activity;
	private final File file;
	
	FileOpenOptionListenerC(SearchableActivity a, File f) {
		super();
		activity = a;
		file = f;
	}
	
	public final void onClick(DialogInterface d, int which) {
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
			d.cancel();
		}
	}
}
