/*
 * Dialog button handler whose click does nothing; it never reads the PageView it holds.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class NoOpClickListener implements OnClickListener {
	final PageView view;

	NoOpClickListener(PageView view){
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

}
