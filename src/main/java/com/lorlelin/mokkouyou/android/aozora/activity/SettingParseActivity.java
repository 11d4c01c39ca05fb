/*
 * Shows the text parsing and layout settings. onResume sets each checkbox from its stored boolean
 * and attaches a listener for it. Two boxes depend on another: kinsokuAdjust2 is enabled only when
 * kinsokuAdjust is stored true, and replaceKantan only when parseJisX is. In each pair the
 * parent's listener gets the dependent box. updateRotateChars reloads the rotate-character list
 * from preferences and shows it, and the save button's listener gets the text field with extra
 * rotate characters.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.view.BookReaderView;

public class SettingParseActivity extends SettingActivity {
	/**
	 * Label that updateRotateChars writes into. It stays unset until onResume assigns it.
	 */
	private TextView tvRotateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_parse);
		prepareSettingScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		CheckBox chk;
		// This must be assigned before updateRotateChars(), which writes into it.
		tvRotateView = ((TextView) findViewById(R.id.tvRotate));
		updateRotateChars();
		chk = (CheckBox) findViewById(R.id.jisageCheck);
		chk.setChecked(preferences.getBoolean("jisage", true));
		chk.setOnCheckedChangeListener(new JisageToggleListener(this));
		chk = (CheckBox) findViewById(R.id.kinsokuCheck);
		chk.setChecked(preferences.getBoolean("kinsoku", true));
		chk.setOnCheckedChangeListener(new KinsokuCheckListener(this));
		// The dependent box is looked up before its parent, so it already exists when
		// KinsokuAdjustCheckListener is built with it.
		CheckBox chk2 = (CheckBox) findViewById(R.id.kinsokuAdjust2Check);
		chk2.setChecked(preferences.getBoolean("kinsokuAdjust2", false));
		chk2.setOnCheckedChangeListener(new KinsokuAdjust2CheckListener(this));
		chk = (CheckBox) findViewById(R.id.kinsokuAdjustCheck);
		boolean adjust = preferences.getBoolean("kinsokuAdjust", true);
		// Its enabled state follows the stored kinsokuAdjust value, not its own stored value.
		chk2.setEnabled(adjust);
		chk.setChecked(adjust);
		chk.setOnCheckedChangeListener(new KinsokuAdjustCheckListener(this,
				chk2));
		chk = (CheckBox) findViewById(R.id.kinsokuExcludeCheck);
		chk.setChecked(preferences.getBoolean("kinsokuExclude", false));
		chk.setOnCheckedChangeListener(new KinsokuExcludeCheckListener(this));
		chk = (CheckBox) findViewById(R.id.boutenCheck);
		chk.setChecked(preferences.getBoolean("bouten", true));
		chk.setOnCheckedChangeListener(new BoutenCheckListener(this));
		chk = (CheckBox) findViewById(R.id.removeTagCheck);
		chk.setChecked(preferences.getBoolean("removeTag", false));
		chk.setOnCheckedChangeListener(new RemoveTagCheckListener(this));
		chk = (CheckBox) findViewById(R.id.futojiCheck);
		chk.setChecked(preferences.getBoolean("use_bold", true));
		chk.setOnCheckedChangeListener(new UseBoldCheckListener(this));
		chk = (CheckBox) findViewById(R.id.halfRotateCheck);
		chk.setChecked(preferences.getBoolean("rotateHalfChar", false));
		chk.setOnCheckedChangeListener(new RotateHalfCharCheckListener(this));

		chk = (CheckBox) findViewById(R.id.kidokuSkip);
		chk.setChecked(preferences.getBoolean("kidoku", false));
		chk.setOnCheckedChangeListener(new KidokuToggleListener(this));
		
		chk = (CheckBox) findViewById(R.id.rubyMawarikomi);
		chk.setChecked(preferences.getBoolean("rubyMawarikomi", true));
		chk.setOnCheckedChangeListener(new RubyMawarikomiCheckListener(this));


		chk = (CheckBox) findViewById(R.id.seqRubyCheck);
		chk.setChecked(preferences.getBoolean("concatRuby", true));
		chk.setOnCheckedChangeListener(new ConcatRubyCheckListener(this));
		// chk2 is reused here. KinsokuAdjustCheckListener already holds the earlier box, so
		// reassigning the local does not detach it.
		chk2 = (CheckBox) findViewById(R.id.replaceKantanCheck);
		chk2.setChecked(preferences.getBoolean("replaceKantan", false));
		chk2.setOnCheckedChangeListener(new ReplaceKantanCheckListener(this));
		chk = (CheckBox) findViewById(R.id.jisXCheck);
		boolean jisXParse = preferences.getBoolean("parseJisX", false);
		chk.setChecked(jisXParse);
		// replaceKantan can be changed only while JIS X parsing is stored as on.
		chk2.setEnabled(jisXParse);
		chk.setOnCheckedChangeListener(new ParseJisXCheckListener(this, chk2));

		chk = (CheckBox) findViewById(R.id.listRubyCheck);
		chk.setChecked(preferences.getBoolean("listing_ruby", true));
		chk.setOnCheckedChangeListener(new ListingRubyCheckListener(this));
		chk = (CheckBox) findViewById(R.id.listMidashiCheck);
		chk.setChecked(preferences.getBoolean("listing_midashi", true));
		chk.setOnCheckedChangeListener(new ListingMidashiCheckListener(this));
		chk = (CheckBox) findViewById(R.id.ignoreCharBlockCheck);
		chk.setChecked(preferences.getBoolean("ignoreCharBlock", true));
		chk.setOnCheckedChangeListener(new IgnoreCharBlockCheckListener(this));
		chk = (CheckBox) findViewById(R.id.convertYamakakkoCheck);
		chk.setChecked(preferences.getBoolean("convertYamakakko", false));
		chk.setOnCheckedChangeListener(new ConvertYamakakkoCheckListener(this));
		EditText ed = (EditText) findViewById(R.id.etRotateChar);
		// Shows an empty field when nothing has been saved.
		ed.setText(preferences.getString("rotateCharAppend", ""));
		Button btn = (Button) findViewById(R.id.btnSave);
		// The listener gets the EditText so it can read the field's text when the button is
		// clicked.
		btn.setOnClickListener(new RotateCharAppendClickListener(this, ed));
	}

	/**
	 * 回転文字の表示更新
	 */
	final void updateRotateChars() {
		// This loads the list into BookReaderView.rotateChars from preferences, so it must run
		// before the loop reads that list.
		BookReaderView.loadRotateChars(preferences);
		StringBuilder sb = new StringBuilder();
		// Every entry is followed by a comma, including the last, so ["a","b"] shows as "a,b,". An
		// empty list shows empty text.
		for (String s : BookReaderView.rotateChars)
			sb.append(s).append(",");
		tvRotateView.setText(sb.toString());
	}
}
