/*
 * Hosts a FlickConfirmView with Cancel and OK buttons. OK hands that view to
 * FlickConfirmSaveListener, and Cancel goes to FlickConfirmCloseListener.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.os.Bundle;
import android.widget.Button;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.view.FlickConfirmView;

public class FlickConfirmActivity extends BaseAdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flick_confirm);
		
		FlickConfirmView flickConfirmView = (FlickConfirmView) findViewById(R.id.flickView);
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new FlickConfirmCloseListener(this));
		
		Button btnOK = (Button) findViewById(R.id.btnOK);
		// The save listener gets the view instance itself, so it reads whatever state the user set
		// on screen.
		btnOK.setOnClickListener(new FlickConfirmSaveListener(this, flickConfirmView));
	}
}
