/*
 * Dialog button handler that takes no action of its own; any closing of the dialog is left to the
 * dialog itself.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {

	final SettingApplicationActivity activity;
	
	EmptyDialogListener(SettingApplicationActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	}
}
