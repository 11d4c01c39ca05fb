/*
 * Builds the font and display settings screen. onResume derives size limits from the display,
 * lists font files from aoisora/font and aoisorafont and wallpaper files from aoisora/wallpaper
 * and aoisora/.wallpaper under the SD directory, then binds spinners, checkboxes, size buttons and
 * color pickers to listeners that receive this activity and mostly the PreviewView. The size
 * controls share state: selectedSizeRadioId chooses which size is edited, loadSizeSetting turns it
 * into the FontSizeRange held in sizeSetting, and the radio listener and the six step buttons each
 * receive the same size text view.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.BackupUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ColorPickerDialog;
import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingFontActivity extends SettingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_font);
		prepareSettingScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The maxima come from the current display and are recomputed on every resume; they must
		// be set before loadSizeSetting below reads them.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		defaultFontSize = BackupUtil.textSizeLimit(
				height, width);
		defaultRubySize = BackupUtil.rubySizeLimit(
				height, width);
		defaultMarginSize = BackupUtil.marginSizeLimit(
				height, width);

		// Index 0 of each list is a fixed entry, default or none, so file matches below are offset
		// by one and an unmatched stored path leaves the spinner on that entry.
		List<String> fontList = new ArrayList<String>();
		fontList.add("default");
		wallpaperChoices = new ArrayList<String>();
		wallpaperChoices.add("none");

		File sdDir = getSdDirectory();
		String fontPath = preferences.getString("fontPath", "default");
		String wallpaperPath = preferences.getString("wallpaperPath", "none");
		int fontIndex = 0;
		int wallPaperIndex = 0;
		// Without a usable SD directory both lists keep only their fixed entry and both indices
		// stay 0.
		if (sdDir != null && sdDir.exists()) {
			aoisoraDir = new File(sdDir, "aoisora");
			fontDir = new File(aoisoraDir, "font");
			if (fontDir == null || fontDir.exists() == false) {
				fontDir.mkdirs();
			}
			if (fontDir.canRead()) {
				FontFileFilter fontFileFilter = new FontFileFilter(this);
				File[] listFiles = fontDir.listFiles(fontFileFilter);
				// fontIndex is the spinner position of the file whose absolute path equals
				// fontPath: with a.ttf and b.ttf listed and fontPath pointing at b.ttf, i is 1 and
				// fontIndex is 2.
				int i = 0;
				int count = 0;
				for (File file : listFiles) {
					fontList.add(file.getName());
					if (file.getAbsolutePath().equals(fontPath))
						fontIndex = i + 1;
					count++;
					i++;
				}
				// aoisorafont is scanned only when font is readable, and its positions follow the
				// first folder's files: with 3 files in font, a match on the first aoisorafont
				// file gives 0 + 1 + 3 = 4, overriding any earlier match.
				File fontDirSecond = new File(sdDir, "aoisorafont");
				if (fontDirSecond.exists()) {
					FontFileFilterSecond fontFileFilterSecond = new FontFileFilterSecond(this);
					listFiles = fontDirSecond.listFiles(fontFileFilterSecond);
					i = 0;
					for (File file : listFiles) {
						fontList.add(file.getName());
						if (file.getAbsolutePath().equals(fontPath)) {
							fontIndex = i + 1 + count;
						}
						i++;
					}
				}
			}
			// Only .wallpaper is created when missing; wallpaper is read only if it already
			// exists.
			hiddenWallpaperDir = new File(aoisoraDir, ".wallpaper");
			wallpaperDir = new File(aoisoraDir, "wallpaper");
			if (hiddenWallpaperDir == null || hiddenWallpaperDir.exists() == false) {
				hiddenWallpaperDir.mkdirs();
			}
			wallPaperIndex = findWallpaperIndex(wallpaperPath);
		}

		final PreviewView p = (PreviewView) findViewById(R.id.origPreview);
		final Button btnFontS = (Button) findViewById(R.id.btnFontS);
		final Button btnFontL = (Button) findViewById(R.id.btnFontL);
		final Button btnFontSS = (Button) findViewById(R.id.btnFontSS);
		final Button btnFontLL = (Button) findViewById(R.id.btnFontLL);
		final Button btnFontSSS = (Button) findViewById(R.id.btnFontSSS);
		final Button btnFontLLL = (Button) findViewById(R.id.btnFontLLL);

		final TextView stringSizeText = (TextView) findViewById(R.id.etStr);
		final RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup_size);
		// The radio is restored from selectedSizeRadioId, which keeps its value across resumes of
		// this instance, before the radio listener is attached.
		rg.check(selectedSizeRadioId);
		sizeSetting = loadSizeSetting(preferences);
		stringSizeText.setText(sizeSetting.currentValue + "");
		rg.setOnCheckedChangeListener(new FontPresetRadioListener(this,
				stringSizeText));

		CheckBox keepYohakuCheck = (CheckBox) findViewById(R.id.chk_yohaku);
		keepYohakuCheck.setChecked(preferences.getBoolean("keep_yohaku", true));
		keepYohakuCheck
				.setOnCheckedChangeListener(new KeepYohakuCheckListener(this));
		CheckBox keepYohakuPageCheck = (CheckBox) findViewById(R.id.chk_yohaku_page);
		keepYohakuPageCheck.setChecked(preferences.getBoolean(
				"keep_yohaku_page", true));
		keepYohakuPageCheck
				.setOnCheckedChangeListener(new KeepYohakuPageCheckListener(
						this));

		// Each of the six step buttons gets its own listener instance sharing the size text and
		// preview.
		btnFontS.setOnClickListener(new FontSizeDown1Listener(this,
				stringSizeText, p));
		btnFontSS.setOnClickListener(new FontSizeDown5Listener(this,
				stringSizeText, p));
		btnFontSSS.setOnClickListener(new FontSizeDown10Listener(this,
				stringSizeText, p));
		btnFontL.setOnClickListener(new FontSizeUp1Listener(this,
				stringSizeText, p));
		btnFontLL.setOnClickListener(new FontSizeUp5Listener(this,
				stringSizeText, p));
		btnFontLLL.setOnClickListener(new FontSizeUp10Listener(this,
				stringSizeText, p));

		Spinner spFont = (Spinner) findViewById(R.id.SpinnerFontFile);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fontList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFont.setAdapter(adapter);
		spFont.setSelection(fontIndex, true);
		spFont.setOnItemSelectedListener(new FontSpinnerListener(this, sdDir, p));

		Spinner spWall = (Spinner) findViewById(R.id.SpinnerWallPaper);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, wallpaperChoices);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWall.setAdapter(adapter2);
		spWall.setSelection(wallPaperIndex, true);
		spWall.setOnItemSelectedListener(new WallpaperSpinnerListener(this, p));

		Button dlButton = (Button) findViewById(R.id.btnDefaultWallInstall);
		dlButton.setOnClickListener(new WallDownloadClickListener(this));
		Button dlButtonF = (Button) findViewById(R.id.btnFontInstall);
		dlButtonF.setOnClickListener(new FontDownloadClickListener(this));
		
		CheckBox rotateMoveCheck = (CheckBox) findViewById(R.id.rotateMoveCheck);
		rotateMoveCheck
				.setChecked(preferences.getBoolean("adjustRatate", true));
		rotateMoveCheck
				.setOnCheckedChangeListener(new AdjustRotateCheckListener(this,
						p));

		CheckBox autoKantanCheck = (CheckBox) findViewById(R.id.chk_move_kantangimon);
		autoKantanCheck
				.setChecked(preferences.getBoolean("kantanGimon", false));
		autoKantanCheck
				.setOnCheckedChangeListener(new KantanGimonCheckListener(this,
						p));
		CheckBox adjustRubyCheck = (CheckBox) findViewById(R.id.chk_adjust_ruby);
		adjustRubyCheck
				.setChecked(preferences.getBoolean("ruby_adjust", true));
		adjustRubyCheck
				.setOnCheckedChangeListener(new RubyAdjustCheckListener(this,
						p));
		CheckBox overlapRubyCheck = (CheckBox) findViewById(R.id.chk_overlap_ruby);
		overlapRubyCheck.setChecked(preferences.getBoolean("ruby_overlap",
				true));
		overlapRubyCheck
				.setOnCheckedChangeListener(new RubyOverlapCheckListener(this,
						p));

		View picker_btn = findViewById(R.id.FontColorPicker);
		// One dialog with one FontColorPickListener serves the font, ruby and background buttons,
		// so the dialog itself does not carry which color a pick applies to; Color.RED is only its
		// starting color.
		ColorPickerDialog dialog = new ColorPickerDialog(this,
				new FontColorPickListener(this, p), Color.RED);
		picker_btn.setOnClickListener(new FontColorButtonListener(this,
				dialog));

		findViewById(R.id.RubyColorPicker).setOnClickListener(
				new RubyColorButtonListener(this, dialog));

		findViewById(R.id.BgColorPicker).setOnClickListener(
				new BackgroundColorButtonListener(this, dialog));

	}

	/**
	 * Font runs 6 to defaultFontSize with default 20, ruby 6 to defaultRubySize with default 15,
	 * margin 1 to defaultMarginSize with default 3, character margin 0 to 100 with default 0; any
	 * other id uses the font case. currentValue is the stored value as read, and the display-based
	 * maxima are 0 until onResume has run.
	 */
	public final FontSizeRange loadSizeSetting(SharedPreferences preferences) {
		FontSizeRange range = new FontSizeRange(this, (byte) 0);
		switch (selectedSizeRadioId) {
		case R.id.radio_size_font:
			range.maxValue = defaultFontSize;
			range.currentValue = preferences.getInt("strSize", 20);
			range.minValue = 6;
			range.prefKey = "strSize";
			range.defaultValue = 20;
			break;
		case R.id.radio_size_ruby:
			range.maxValue = defaultRubySize;
			range.currentValue = preferences.getInt("rubySize", 15);
			range.minValue = 6;
			range.prefKey = "rubySize";
			range.defaultValue = 15;
			break;
		case R.id.radio_size_mergine:
			range.maxValue = defaultMarginSize;
			range.currentValue = preferences.getInt("marginSize", 3);
			range.minValue = 1;
			range.prefKey = "marginSize";
			range.defaultValue = 3;
			break;
		case R.id.radio_size_fontmargine:
			range.maxValue = defaultStrMarginSize;
			range.currentValue = preferences.getInt("strMarginSize", 0);
			range.minValue = 0;
			range.prefKey = "strMarginSize";
			range.defaultValue = 0;
			break;
		default:
			range.maxValue = defaultFontSize;
			range.currentValue = preferences.getInt("strSize", 20);
			range.minValue = 6;
			range.prefKey = "strSize";
			range.defaultValue = 20;
			break;
		}
		return range;
	}

	/**
	 * Appends names from wallpaper, then .wallpaper, and returns the stored path's position with
	 * the font list's offsets: with 2 visible files, a match on the second hidden file gives 1 + 1
	 * + 2 = 4. Needs hiddenWallpaperDir set and wallpaperChoices freshly reset, as onResume does.
	 */
	private int findWallpaperIndex(String wallpaperPath) {
		int wallPaperIndex = 0;
		int count = 0;
		if (wallpaperDir != null && wallpaperDir.exists()
				&& wallpaperDir.isDirectory() && wallpaperDir.canRead()) {
			WallpaperFileFilter wallpaperFileFilter = new WallpaperFileFilter(
					this);
			File[] listFiles = wallpaperDir.listFiles(wallpaperFileFilter);
			int i = 0;
			for (File file : listFiles) {
				wallpaperChoices.add(file.getName());
				if (file.getAbsolutePath().equals(wallpaperPath))
					wallPaperIndex = i + 1;
				count++;
				i++;
			}

		}
		if (hiddenWallpaperDir.canRead()) {
			WallpaperFileFilter hiddenWallpaperFileFilter = new WallpaperFileFilter(
					this);
			File[] listFiles = hiddenWallpaperDir
					.listFiles(hiddenWallpaperFileFilter);
			int i = 0;
			for (File file : listFiles) {
				wallpaperChoices.add(file.getName());
				if (file.getAbsolutePath().equals(wallpaperPath))
					wallPaperIndex = i + 1 + count;
				i++;
			}
		}

		return wallPaperIndex;
	}

	private int defaultFontSize;
	private int defaultRubySize;
	private int defaultMarginSize;
	/**
	 * The wallpaper spinner's adapter is built on this same list.
	 */
	private List wallpaperChoices;
	File fontDir;
	File hiddenWallpaperDir;
	File wallpaperDir;

	int selectedSizeRadioId = R.id.radio_size_font;
	FontSizeRange sizeSetting = null;
	int selectedColorTarget = 1;
	/**
	 * Fixed at 100, unlike the three display-derived limits.
	 */
	private int defaultStrMarginSize = 100;

}
