/*
 * Dialog click listener that, for any button, sets the owning view's activity result to RESULT_OK
 * and finishes that activity.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 終了ダイアログリスナー。
 */
final class FinishDialogListener implements android.content.DialogInterface.OnClickListener {
	
	final BookReaderView ownerView;

	/**
	 * コンストラクタ
	 * @param ownerView BookReaderView
	 */
	FinishDialogListener(final BookReaderView ownerView) {
		this.ownerView = ownerView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	// The owner view's context must be an Activity; any other context makes this cast throw
    	// ClassCastException.
    	final Activity parentActivity = (Activity)ownerView.getContext();
    	parentActivity.setResult(Activity.RESULT_OK);
    	parentActivity.finish();
	}

}
