/*
 * Dialog button handler that closes the PageView's hosting activity with RESULT_OK, whatever
 * button was pressed.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class CloseClickListener implements OnClickListener {
	final PageView view;

	CloseClickListener(PageView view){
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast requires the view to live in an Activity.
		Activity activity = (Activity)view.getContext();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}


}
