/*
 * Toggles a group of detail views on the settings screen: each click flips the activity's loaded
 * flag, relabels the button, and shows or hides every view whose id is in detailLabelIds.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.Button;

import com.lorlelin.mokkouyou.android.aozora.R;

import java.util.List;

final class PrintDetailToggleListener implements View.OnClickListener {

	final SettingActivity activity;
	private final Button button;
	
	PrintDetailToggleListener(SettingActivity a, Button b) {
		activity = a;
		button = b;
	}
	
	public final void onClick(View v) {
		activity.loaded = !activity.loaded;
		int visibility;
		if (activity.loaded) {
			// Show
			button.setText(R.string.btn_print_detail_off);
			visibility = View.VISIBLE;
		} else {
			// Hide
			button.setText(R.string.btn_print_detail_on);
			visibility = View.GONE;
		}
		// The id list is built on the first click only; ids with no matching view in the current
		// layout are skipped.
		if (activity.detailLabelIds == null) {
			activity.buildDetailLabelIds();
		}
		for (Integer i: (List<Integer>) activity.detailLabelIds) {
			int id = i.intValue();
			View view = activity.findViewById(id);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}
}
