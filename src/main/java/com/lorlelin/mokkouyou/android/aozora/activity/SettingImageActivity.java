/*
 * Image settings screen: onResume restores three checkboxes and the image quality radio group from
 * preferences and attaches each listener after its state is set.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.lorlelin.mokkouyou.android.aozora.R;

public class SettingImageActivity extends SettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_image);
		prepareSettingScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CheckBox surfaceViewCheck = (CheckBox) findViewById(R.id.newImageViewCheck);
		surfaceViewCheck.setChecked(preferences.getBoolean("useSurfaceView",
				true));
		surfaceViewCheck
				.setOnCheckedChangeListener(new SurfaceViewCheckListener(this));
		
		CheckBox bottomPagingCheck = (CheckBox) findViewById(R.id.bottomPagingCheck);
		bottomPagingCheck.setChecked(preferences.getBoolean("bottomPaging",
				false));
		bottomPagingCheck
				.setOnCheckedChangeListener(new BottomPagingCheckListener(this));
		
		CheckBox fitSashie = (CheckBox) findViewById(R.id.chkFitSashie);
		fitSashie
				.setChecked(preferences.getBoolean("fitSashie",
				true));
		fitSashie
				.setOnCheckedChangeListener(new FitSashieCheckListener(this));

		// Map the stored image quality value to its radio button
		int imageQuality = preferences.getInt("imageQuality", 2131099744);
		int selectedRadio;
		// The stored value is matched against four fixed integers and anything else selects the
		// low radio; a missing key gets the default that matches the mid_high case, so mid_high is
		// preselected.
		switch (imageQuality) {
		case 2131034177:
			selectedRadio = R.id.radio_image_mid;
			break;
		case 2131034178:
			selectedRadio = R.id.radio_image_high;
			break;
		case 2131099728:
			selectedRadio = R.id.radio_image_mid_sasie;
			break;
		case 2131099744:
			selectedRadio = R.id.radio_image_mid_high;
			break;
		default:
			selectedRadio = R.id.radio_image_low;
			break;
		}

		RadioGroup rgroup = (RadioGroup) findViewById(R.id.imageQuality_radio_group);
		// check runs before the listener is attached, so restoring the selection is not reported
		// to ImageQualityRadioListener.
		rgroup.check(selectedRadio);
		rgroup.setOnCheckedChangeListener(new ImageQualityRadioListener(this));

	}
}
