/*
 * Builds the application settings screen: onCreate inflates the layout, and onResume reads each
 * stored preference into its checkbox, spinner or text box before attaching a listener object that
 * receives this activity and any sibling views it has to update. Coupled options get the dependent
 * views: the intent listener gets the direct-open checkbox and the PackageManager, the mihiraki
 * master listener gets its four sub-options, and the left and right mihiraki listeners each get
 * the other box. The SD path handlers use sdPathEdit, which onResume sets, and the inherited
 * preferences object.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.util.ArrayList;

public class SettingApplicationActivity extends SettingActivity {

	/**
	 * Only inflates the layout and prepares the screen; every widget's state and listener is set
	 * in onResume, so stored values are read again each time the screen resumes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_application);
		prepareSettingScreen();
	}

	/**
	 * Each control follows one order: read the stored value with its default, call setChecked or
	 * setSelection, then attach the listener; because the state is set first, a checkbox does not
	 * report the restored value to its new listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean fullScreen = preferences.getBoolean("fullScreen", false);
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		CheckBox fullScreenCheck = (CheckBox) findViewById(R.id.fullScreenCheck);
		fullScreenCheck.setChecked(fullScreen);
		// The confirmation dialog is built once per resume and handed to the full-screen listener;
		// its positive button uses RestartPackageListener, the only place the ActivityManager
		// fetched above is passed.
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle(R.string.dialog_pref_finish_title);
		confirmDialog.setMessage(R.string.dialog_pref_finish_message);
		confirmDialog.setNegativeButton(R.string.dialog_pref_finish_ng,
				new EmptyDialogListener(this));
		confirmDialog.setPositiveButton(R.string.dialog_pref_finish_ok,
				new RestartPackageListener(this, activityManager));
		AlertDialog dialog = confirmDialog.create();
		fullScreenCheck.setOnCheckedChangeListener(new FullScreenCheckListener(
				this, dialog));
		CheckBox keepScreenCheck = (CheckBox) findViewById(R.id.keepScreenCheck);
		keepScreenCheck.setChecked(preferences.getBoolean("keep_screen", false));
		keepScreenCheck
				.setOnCheckedChangeListener(new KeepScreenCheckListener(this));
		CheckBox portraitCheck = (CheckBox) findViewById(R.id.portraitCheck);
		portraitCheck.setChecked(preferences
				.getBoolean("alwaysPortrait", false));
		portraitCheck
				.setOnCheckedChangeListener(new AlwaysPortraitCheckListener(
						this));
		CheckBox smallCheck = (CheckBox) findViewById(R.id.smallCheck);
		smallCheck.setChecked(preferences.getBoolean("smallListing", true));
		smallCheck
				.setOnCheckedChangeListener(new SmallListingCheckListener(this));
		Spinner spSort = (Spinner) findViewById(R.id.spSort);
		// The stored sort value is used directly as a position in the R.array.sort entries, so it
		// has to stay below that array's length; a missing key gives 0, the first entry.
		int defaultSort = preferences.getInt("defaultSort", 0);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (String string : getResources().getStringArray(R.array.sort)) {
			adapter.add(string);
		}
		spSort.setAdapter(adapter);
		spSort.setSelection(defaultSort, true);
		spSort.setOnItemSelectedListener(new SortSpinnerListener(this));
		PackageManager pm = getPackageManager();
		CheckBox directOpenCheck = (CheckBox) findViewById(R.id.openTextCheck);
		boolean directOpen = preferences.getBoolean("directOpen", false);
		CheckBox intentCheck = (CheckBox) findViewById(R.id.intentCheck);
		boolean receiveIntent = preferences.getBoolean("receiveIntent", true);
		// Direct open is editable only while receiveIntent is true, and the intent listener is
		// handed this checkbox along with the PackageManager.
		directOpenCheck.setEnabled(receiveIntent);
		directOpenCheck.setChecked(directOpen);
		directOpenCheck
				.setOnCheckedChangeListener(new DirectOpenCheckListener(this));
		intentCheck.setChecked(receiveIntent);
		intentCheck
				.setOnCheckedChangeListener(new ReceiveIntentCheckListener(
						this, directOpenCheck, pm));
		CheckBox useAozoraProviderCheck = (CheckBox) findViewById(R.id.providerCheck);
		useAozoraProviderCheck.setChecked(preferences.getBoolean(
				"useAozoraProvider", false));
		useAozoraProviderCheck.setOnCheckedChangeListener(new UseAozoraProviderListener(
				this));
		CheckBox saveShioriBack = (CheckBox) findViewById(R.id.check_back_shiori);
		saveShioriBack.setChecked(preferences.getBoolean("saveShioriBack",
				false));
		saveShioriBack.setOnCheckedChangeListener(new SaveShioriBackListener(
				this));
		CheckBox confirmShiori = (CheckBox) findViewById(R.id.check_confirm_shiori);
		confirmShiori.setChecked(preferences.getBoolean("confirmShiori", false));
		confirmShiori
				.setOnCheckedChangeListener(new ConfirmShioriListener(this));
		CheckBox confirmBack = (CheckBox) findViewById(R.id.check_back_confirm);
		confirmBack.setChecked(preferences.getBoolean("confirmBack", false));
		confirmBack.setOnCheckedChangeListener(new ConfirmBackListener(this));
		CheckBox autoContinue = (CheckBox) findViewById(R.id.check_auto_continue);
		autoContinue.setChecked(preferences.getBoolean("autoContinue", false));
		autoContinue
				.setOnCheckedChangeListener(new AutoContinueListener(this));
		CheckBox useMihirakiTwoPage = (CheckBox) findViewById(R.id.check_mihiraki_twopage);
		useMihirakiTwoPage.setChecked(preferences.getBoolean("useMihirakiTwoPage", true));
		useMihirakiTwoPage.setOnCheckedChangeListener(new UseMihirakiTwoPageListener(this));
		CheckBox useMihirakiLine = (CheckBox) findViewById(R.id.check_mihiraki_line);
		useMihirakiLine.setChecked(preferences.getBoolean("useMihirakiLine", true));
		useMihirakiLine.setOnCheckedChangeListener(new UseMihirakiLineListener(this));
		CheckBox tryToResume = (CheckBox) findViewById(R.id.check_resume_reading);
		tryToResume.setChecked(preferences.getBoolean("try_to_resume", true));
		tryToResume.setOnCheckedChangeListener(new TryToResumeListener(this));
		CheckBox useAozoraTop = (CheckBox) findViewById(R.id.check_aoisora_top);
		useAozoraTop.setChecked(preferences.getBoolean("aoisora_root", false));
		useAozoraTop.setOnCheckedChangeListener(new AozoraRootListener(this));

		// Both side checkboxes are looked up before either listener is made because each listener
		// takes the other box.
		CheckBox useMihirakiLeft = (CheckBox) findViewById(R.id.check_mihiraki_left);
		CheckBox useMihirakiRight = (CheckBox) findViewById(R.id.check_mihiraki_right);
		
		useMihirakiLeft.setChecked(preferences.getBoolean("useMihirakiLeft", true));
		useMihirakiLeft.setOnCheckedChangeListener(new UseMihirakiLeftListener(this, useMihirakiRight));
		useMihirakiRight.setChecked(preferences.getBoolean("useMihirakiRight", true));
		useMihirakiRight.setOnCheckedChangeListener(new UseMihirakiRightListener(this, useMihirakiLeft));

		// The master checkbox is wired after its four sub-options exist so its listener can
		// receive them; the block below enables them only when the stored value is true, e.g. a
		// missing useMihiraki key gives false and greys out all four while keeping their own
		// ticked states.
		CheckBox useMihiraki = (CheckBox) findViewById(R.id.check_mihiraki);
		boolean isOn = preferences.getBoolean("useMihiraki", false);
		useMihiraki.setChecked(isOn);
		useMihiraki.setOnCheckedChangeListener(new UseMihirakiListener(this,useMihirakiTwoPage, useMihirakiLine, useMihirakiRight, useMihirakiLeft));

		if (isOn) {
			useMihirakiTwoPage.setEnabled(true);
			useMihirakiLine.setEnabled(true);
			useMihirakiRight.setEnabled(true);
			useMihirakiLeft.setEnabled(true);
		} else {
			useMihirakiTwoPage.setEnabled(false);
			useMihirakiLine.setEnabled(false);
			useMihirakiRight.setEnabled(false);
			useMihirakiLeft.setEnabled(false);
		}

		sdPathEdit = (EditText) findViewById(R.id.et_user_sd);
		String sdPath = preferences.getString("sd_path", "");
		sdPathEdit.setText(sdPath);
		CheckBox revCheck = (CheckBox) findViewById(R.id.check_orient_reverse);
		revCheck.setChecked(preferences.getBoolean("orient_reverse", false));
		revCheck.setOnCheckedChangeListener(new OrientReverseListener(this));
		
		CheckBox useFavoriteToList = (CheckBox) findViewById(R.id.label_pref_fav_listing);
		useFavoriteToList.setChecked(preferences.getBoolean("use_fav_as_list", false));
		useFavoriteToList.setOnCheckedChangeListener(new UseFavAsListListener(this));
		CheckBox useFavoriteFind = (CheckBox) findViewById(R.id.label_pref_find_in_fav);
		useFavoriteFind.setChecked(preferences.getBoolean("find_in_fav", false));
		useFavoriteFind.setOnCheckedChangeListener(new FindInFavCheckListener(this));

		// The easy time option starts enabled only when disp_time is true, and the disp_time
		// listener is given the easy checkbox.
		CheckBox dispTime = (CheckBox) findViewById(R.id.label_pref_disp_time);
		CheckBox dispTimeEasy = (CheckBox) findViewById(R.id.label_pref_disp_time_easy);
		boolean disp = preferences.getBoolean("disp_time", false);
		boolean dispEasy = preferences.getBoolean("disp_time_easy", true);
		dispTime.setChecked(disp);
		dispTimeEasy.setChecked(dispEasy);
		dispTime.setOnCheckedChangeListener(new DispTimeCheckListener(this, dispTimeEasy));
		dispTimeEasy.setOnCheckedChangeListener(new DispTimeEasyCheckListener(this));
		dispTimeEasy.setEnabled(disp);

		CheckBox useNoAds = (CheckBox) findViewById(R.id.chkUseNoAds);
		useNoAds.setChecked(preferences.getBoolean("use_no_ads", false));
		useNoAds.setOnCheckedChangeListener(new UseNoAdsCheckListener(this));

	}

	/**
	 * Keeps each fixed path from sdCardPaths that exists and is readable, in array order; with
	 * none it shows a toast, otherwise a list dialog whose click listener gets the same candidate
	 * list so a tapped position maps back to its path.
	 */
	public void listSdDir(View v) {
		ArrayList<String> candidates = new ArrayList<String>();
		for (int i = 0; i < sdCardPaths.length; i++) {
			String str = sdCardPaths[i];
			File f = new File(str);
			if (f.exists() && f.canRead()) {
				candidates.add(str);
			}
		}
		if (candidates.isEmpty()) {
			ToastHelper.makeText(this, "候補が見つかりません。必要であれば手動で入力下さい",
					Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(
					candidates.toArray(new String[candidates.size()]),
					new ListItemClickListener(this, candidates));
			// An earlier dialog held in settingsDialog goes through DialogUtil.dismissAlertDialog
			// before the field is replaced.
			settingsDialog = DialogUtil.dismissAlertDialog(settingsDialog);
			settingsDialog = builder.create();
			settingsDialog.show();
		}

	}

	/**
	 * Assigned in onResume; null before the first onResume, so setSdDir and clearSdDir depend on
	 * it having run.
	 */
	EditText sdPathEdit;

	/**
	 * Empty text removes sd_path so its default applies again; an existing directory gets a
	 * non-cancelable dialog stating its write and read permission, and a missing path or a plain
	 * file only gets a toast. For a non-empty path this method stores nothing itself: the string
	 * goes to the positive button's SdPathClickListener.
	 */
	public void setSdDir(View v) {
		String str = sdPathEdit.getText().toString();
		if (str.length() == 0) {
			preferences.edit().remove("sd_path").commit();
		} else {
			try {
				File f = new File(str);
				if (f.exists() && f.isDirectory()) {
					StringBuilder sb = new StringBuilder();
					sb.append("書込:").append(f.canWrite() ? "可" : "不可").append(
							"\n");
					sb.append("読込:").append(f.canRead() ? "可" : "不可").append("\n");
					AlertDialog.Builder adExp = new AlertDialog.Builder(this);
					adExp.setCancelable(false);
					adExp.setMessage(sb.toString());
					adExp.setPositiveButton(R.string.btn_set_sd_dir,
							new SdPathClickListener(this, str));
					adExp.setNegativeButton("Cancel",
							new EmptyClickListener(this));
					adExp.show();
				} else {
					ToastHelper.makeText(this, "ディレクトリが存在しません", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// Any exception raised while checking the path, such as a SecurityException from
				// the File checks, ends in a short failure toast.
				ToastHelper.makeText(this, "設定できません", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Clears the three places the SD path lives: the text box, the stored sd_path key and the
	 * inherited sdDirectory field.
	 */
	public void clearSdDir(View v) {
		sdPathEdit.setText("");
		preferences.edit().remove("sd_path").commit();
		sdDirectory = null;
	}

	// Known mount points of external SD cards
	private static String[] sdCardPaths = {
			"/mnt/sdcard/external_sd/",
			"/mnt/ext_card/",
			"/mnt/sdcard-ext/",
			"/mnt/sdcard/removable_sdcard/",
	};

}
