/*
 * Shows the page-turn and key-operation settings. onResume reads each stored preference, puts the
 * matching widget into that state and attaches the listener for that control. The preferences
 * cover paging mode, page-turn speed, animation step count, effect type, effect toggles, key
 * repeat and the three key bindings. The key-binding listeners get this activity and the label
 * shown beside their button. createKeyDialog builds the dialog that captures a pressed key and
 * hands presses to KeyCaptureListener.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.util.KeyNames;

public class SettingOperateActivity extends SettingActivity {
	public int selectedKey = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_operate);
		prepareSettingScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored "paging" value defaults to 2131034165, which selects radio_paging_tap. Stored
		// 10 selects single-hand and 11 selects horizontal. Any value no case matches falls to
		// tap_wide.
		int pagingState = preferences.getInt("paging", 2131034165);
		int radioButton = R.id.radio_paging_tap_wide;
		switch (pagingState) {
		case 10:
			radioButton = R.id.radio_paging_tap_singlehand;
			break;
		case 11:
			radioButton = R.id.radio_paging_tap_holizontal;
			break;
		case 2131034165:
			radioButton = R.id.radio_paging_tap;
			break;
		case 2131034167:
			radioButton = R.id.radio_paging_flick;
			break;
		default:
			radioButton = R.id.radio_paging_tap_wide;
		}
		RadioGroup pagingGroup = (RadioGroup) findViewById(R.id.paging_radio_group);
		pagingGroup.check(radioButton);
		pagingGroup.setOnCheckedChangeListener(new PagingModeChangeListener(
				this));
		findViewById(R.id.btnPagingConfirm)
				.setOnClickListener(new OpenPagingConfirmListener(this));
		findViewById(R.id.btnFlickConfirm)
				.setOnClickListener(new OpenFlickConfirmListener(this));
		// スピード
		TextView label = (TextView) findViewById(R.id.labelSpeed);
		SeekBar speedBar = (SeekBar) findViewById(R.id.SeekBarSpeed);
		int speed = preferences.getInt("pagingSpeed", 300);
		// Speed is stored in msec and shown as progress speed/100 - 1. The default 300 gives
		// progress 2, and 100 gives 0. Integer division drops the remainder, so 350 also shows as
		// 2.
		speedBar.setProgress(speed / 100 - 1);
		label.setText(new StringBuilder(String.valueOf(speed)).append("msec")
				.toString());
		speedBar.setOnSeekBarChangeListener(new PagingSpeedSeekListener(this,
				label));
		// アニメ段数
		SeekBar animBar = (SeekBar) findViewById(R.id.SeekBarAnimNum);
		// Progress is the stored step count minus 5, so the default of 5 puts the bar at 0.
		animBar.setProgress(preferences.getInt("numberOfAnim", 5) - 5);
		animBar.setOnSeekBarChangeListener(new AnimCountSeekListener(this));

		View effectLayout = findViewById(R.id.llEffectRelated);
		int effectButton = R.id.rbEffectNormal;
		// The default 2131361963 matches no case, so it shows rbEffectNormal. So does any other
		// unmatched stored value.
		switch (preferences.getInt("effectType", 2131361963)) {
		case 2131361964:
			effectButton = R.id.rbEffectSlide;
			break;
		case 2131361965:
			effectButton = R.id.rbEffect3d;
			break;
		case 2131361966:
			effectButton = R.id.rbEffectSlideEasy;
			break;
		case 2131361967:
			effectButton = R.id.rbEffect3dEasy;
			break;
		case 2131361968:
			effectButton = R.id.rbEffectBookEasy;
			break;
		default:
			effectButton = R.id.rbEffectNormal;
			break;
		}
		RadioGroup rgEff = (RadioGroup) findViewById(R.id.rgPagingEffect);
		rgEff.check(effectButton);
		rgEff.setOnCheckedChangeListener(new EffectTypeChangeListener(this));
		// 専用エフェクト
		CheckBox chk = (CheckBox) findViewById(R.id.pagingEffect);
		boolean pagingEffect = preferences.getBoolean("pagingEffect", true);
		chk.setChecked(pagingEffect);
		// The toggle listener gets the speed bar, the animation bar and the effect layout. The
		// lines below give them their starting state from the stored flag: the layout is visible
		// or gone, and the bars are enabled or not.
		chk.setOnCheckedChangeListener(new PagingEffectToggleListener(this,
				speedBar, animBar, effectLayout));
		if (pagingEffect) {
			effectLayout.setVisibility(View.VISIBLE);
		} else {
			effectLayout.setVisibility(View.GONE);
		}
		speedBar.setEnabled(pagingEffect);
		animBar.setEnabled(pagingEffect);
		chk = (CheckBox) findViewById(R.id.reverseCheck);
		chk.setChecked(preferences.getBoolean("reverseAtHorizontal", true));
		chk.setOnCheckedChangeListener(new ReverseHorizontalToggleListener(
				this));

		chk = (CheckBox) findViewById(R.id.findBoxOnLongTap);
		chk.setChecked(preferences.getBoolean("findOnTap", true));
		chk.setOnCheckedChangeListener(new FindOnTapToggleListener(this));

		chk = (CheckBox) findViewById(R.id.chk_use_key_repeat);
		chk.setChecked(preferences.getBoolean("useKeyRepeat", false));
		chk.setOnCheckedChangeListener(new KeyRepeatChangeListener(this));
		// The speedBar and label locals are reused for key repeat. The listeners created above
		// already hold the earlier widgets, so reassigning these locals does not affect them.
		speedBar = (SeekBar) findViewById(R.id.SeekBarKeyRepeatSleep);
		label = (TextView) findViewById(R.id.labelKeyRepeatMsec);
		int term = preferences.getInt("keyRepeatTerm", 400);
		label.setText(new StringBuilder(String.valueOf(term)).append("msec")
				.toString());
		// Same mapping as page-turn speed: the default 400 msec gives progress 3.
		speedBar.setProgress(term / 100 - 1);
		speedBar.setOnSeekBarChangeListener(new KeyRepeatTermSeekListener(this,
				label));

		// KeyMapping
		Button button = (Button) findViewById(R.id.KeyMappingNextPicker);
		TextView textView = (TextView) findViewById(R.id.label_next);
		// The stored key code is turned into readable text for the label. If nothing is stored,
		// next uses DPAD_LEFT, previous uses DPAD_RIGHT and menu uses DPAD_UP.
		textView.setText(KeyNames.keyName(preferences.getInt("keyNext",
				KeyEvent.KEYCODE_DPAD_LEFT)));
		button.setOnClickListener(new KeyNextBindListener(this, textView));
		button = (Button) findViewById(R.id.KeyMappingPrevPicker);
		textView = (TextView) findViewById(R.id.label_prev);
		textView.setText(KeyNames.keyName(preferences.getInt("keyPrev",
				KeyEvent.KEYCODE_DPAD_RIGHT)));
		button.setOnClickListener(new KeyPrevBindListener(this, textView));
		button = (Button) findViewById(R.id.KeyMappingMenuPicker);
		textView = (TextView) findViewById(R.id.label_menu);
		textView.setText(KeyNames.keyName(preferences.getInt("keyMenu",
				KeyEvent.KEYCODE_DPAD_UP)));
		button.setOnClickListener(new KeyMenuBindListener(this, textView));
	}

	/**
	 * キー割り当てダイアログの作成
	 */
	static AlertDialog.Builder createKeyDialog(
			SettingOperateActivity activity, View view, TextView keyLabel) {
		// The builder is returned unshown, so the caller decides when to create and show it. Key
		// presses in the dialog go to KeyCaptureListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				view.getContext());
		builder.setTitle(R.string.dialog_keybind_title);
		builder.setView(keyLabel);
		builder.setOnKeyListener(new KeyCaptureListener(activity, keyLabel));
		return builder;
	}
}
