/*
 * Edits five favourite directories, each a label plus a path, persisted as two '|'-joined
 * preference strings. onCreate may show a current directory passed in the "ext_dir" extra. It then
 * parses both preferences into dirLabels and dirPaths, padded to five slots, and binds each screen
 * row to a save listener and a clear listener that get the row index and the preferences.
 * saveFavDirs joins whatever the arrays hold back into the two strings. getFavDirs reads only the
 * path string and returns the directories that are usable.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;

import java.io.File;
import java.util.ArrayList;

public class FavDirListActivity extends BaseAdActivity {

	/**
	 * Set only when the "ext_dir" extra is present. Otherwise pathView and labelView stay null.
	 */
	boolean hasCurrentDir = false;
	/**
	 * The five slots match the five fixed rows set up in onCreate and the default "||||", which
	 * holds five empty fields.
	 */
	String[] dirLabels = new String[5];
	String[] dirPaths = new String[5];
	TextView pathView;
	EditText labelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dirs);
		
		Intent intent = getIntent();
		View curDirRootView = findViewById(R.id.llDirCur);
		if (intent != null) {
			String extDir = intent.getStringExtra("ext_dir");
			if (extDir != null) {
				curDirRootView.setVisibility(View.VISIBLE);
				pathView = (TextView) findViewById(R.id.etDirPathCur);
				pathView.setText(extDir);
				labelView = (EditText) findViewById(R.id.etDirLableCur);
				hasCurrentDir = true;
			}
		}
		
		String labelPrefStr = preferences.getString("pref_fav_dir_labels", "||||");
		String dirPrefStr = preferences.getString("pref_fav_dirs", "||||");

		// The -1 limit keeps trailing empty fields. For example, "a||||" gives ["a","","","",""],
		// while a plain split would give ["a"] and shift nothing but lose the empty slots.
		String[] labels = labelPrefStr.split("\\|", -1);
		String[] paths  = dirPrefStr.split("\\|", -1);
		// Short arrays are padded with "" up to five entries. Stored fields beyond the fifth are
		// ignored and disappear on the next save.
		for (int i = 0; i < 5; i++) {
			if (labels.length > i) {
				dirLabels[i] = labels[i];
			} else {
				dirLabels[i] = "";
			}
			if (paths.length > i) {
				dirPaths[i] = paths[i];
			} else {
				dirPaths[i] = "";
			}
		}
		
		setupRow(preferences, 0, 
				(EditText) findViewById(R.id.etDirLable1),
				(TextView) findViewById(R.id.etDirPath1),
				(Button) findViewById(R.id.btnDirUpd1),
				(Button) findViewById(R.id.btnDirDel1));
		setupRow(preferences, 1, 
				(EditText) findViewById(R.id.etDirLable2),
				(TextView) findViewById(R.id.etDirPath2),
				(Button) findViewById(R.id.btnDirUpd2),
				(Button) findViewById(R.id.btnDirDel2));
		setupRow(preferences, 2, 
				(EditText) findViewById(R.id.etDirLable3),
				(TextView) findViewById(R.id.etDirPath3),
				(Button) findViewById(R.id.btnDirUpd3),
				(Button) findViewById(R.id.btnDirDel3));
		setupRow(preferences, 3, 
				(EditText) findViewById(R.id.etDirLable4),
				(TextView) findViewById(R.id.etDirPath4),
				(Button) findViewById(R.id.btnDirUpd4),
				(Button) findViewById(R.id.btnDirDel4));
		setupRow(preferences, 4, 
				(EditText) findViewById(R.id.etDirLable5),
				(TextView) findViewById(R.id.etDirPath5),
				(Button) findViewById(R.id.btnDirUpd5),
				(Button) findViewById(R.id.btnDirDel5));
	}
	
	private void setupRow(
			SharedPreferences preferences, int index, 
			EditText labelView, TextView pathView, Button saveBtn, Button delBtn) {
		
		if (dirLabels.length > index) {
			labelView.setText(dirLabels[index]);
			pathView.setText(dirPaths[index]);
		}
		// Each listener gets the row's own views and slot index, so rows act independently on the
		// shared arrays and preferences.
		delBtn.setOnClickListener(
				new ClearFavDirListener(this, labelView, pathView, index, preferences));
		saveBtn.setOnClickListener(
				new FavDirSaveListener(this, labelView, pathView, index, preferences));
	}
	
	// Stores labels and paths as '|'-separated preference strings.
	static void saveFavDirs(FavDirListActivity activity, SharedPreferences preferences) {
		StringBuilder labels = new StringBuilder();
		// Every element but the last is followed by '|', so five slots always give four
		// separators. For example, ["a","","b","",""] becomes "a||b||", which onCreate splits back
		// into the same five values.
		for (int i = 0; i < activity.dirLabels.length - 1; i++) {
			labels.append(activity.dirLabels[i]).append("|");
		}
		labels.append(activity.dirLabels[activity.dirLabels.length - 1]);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref_fav_dir_labels", labels.toString());
		StringBuilder paths = new StringBuilder();
		for (int i = 0; i < activity.dirPaths.length - 1; i++) {
			paths.append(activity.dirPaths[i]).append("|");
		}
		paths.append(activity.dirPaths[activity.dirPaths.length - 1]);
		editor.putString("pref_fav_dirs", paths.toString());
		// commit writes synchronously, so the preference is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * Returns a raw list of File objects in slot order. Entries whose path does not exist, is not
	 * a directory or cannot be read are dropped, so the result may hold fewer than five entries or
	 * none.
	 */
	public static ArrayList getFavDirs(SharedPreferences preferences) {
		String dirPrefStr = preferences.getString("pref_fav_dirs", "");
		String[] paths  = dirPrefStr.split("\\|", -1);
		ArrayList<File> result = new ArrayList<File>();
		for (String aPath : paths) {
			File file = new File(aPath);
			if (file.exists() && file.isDirectory() && file.canRead()) {
				result.add(file);
			}
		}
		return result;
	}
}
