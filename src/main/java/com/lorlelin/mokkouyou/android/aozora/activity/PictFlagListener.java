/*
 * Copies the checkbox state into the activity's parityOnly field, which ApplyPictSettingsListener
 * passes to jumpToPage when the dialog is confirmed.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class PictFlagListener implements CompoundButton.OnCheckedChangeListener {
	final PictActivity activity;

	PictFlagListener(PictActivity activity) {
        super();
        this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
	        final boolean isChecked) {
		activity.parityOnly = isChecked;
	}
}
