/*
 * Save handler for one favourite-directory row at a fixed index. When the activity has a current
 * directory, it takes the path and label from the activity's path and label views and copies them
 * into this row's widgets. Otherwise it reads them from the row's own widgets. Both branches write
 * into the activity's parallel dirLabels and dirPaths arrays and then persist them to preferences.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class FavDirSaveListener
implements android.view.View.OnClickListener {

	public final void onClick(View view) {
		int position = index;
		// The current-directory branch saves without checking whether the path is empty.
		if(activity.hasCurrentDir) {
			final String path = activity.pathView.getText().toString();
			String label = activity.labelView.getText().toString();
			if(label == null || label.length() == 0) {
				// Default the label to the last path segment
				int slash = path.lastIndexOf("/");
				// Example: "/sdcard/books" gives "books". "/books" (slash at 0) and
				// "/sdcard/books/" (trailing slash) keep the whole path as the label.
				if(slash > 0 && slash < -1 + path.length()) {
					label = path.substring(1 + slash);
				} else {
					label = path;
				}
			}
			// The row widgets are updated so they show what was just stored.
			nameInput.setText(label);
			pathText.setText(path);
			// Both arrays are written at the same index so labels and paths stay paired.
			activity.dirLabels[position] = label;
			activity.dirPaths[position] = path;
			FavDirListActivity.saveFavDirs(activity, preferences);
		} else {
		    String label = nameInput.getText().toString();
		    String dirPath = pathText.getText().toString();
		    // A null or empty path stores nothing and only shows a long toast.
		    if(dirPath != null && dirPath.length() != 0) {
		    	if(label == null || label.length() == 0) {
		    		int slash = dirPath.lastIndexOf("/");
		    		if(slash > 0 && slash < -1 + dirPath.length()) {
		    			label = dirPath.substring(1 + slash);
		    		} else {
		    			label = dirPath;
		    		}
		    	}
			    activity.dirLabels[position] = label;
			    activity.dirPaths[position] = dirPath;
			    FavDirListActivity.saveFavDirs(activity, preferences);
		    } else {
		        ToastHelper.makeText(activity, "パスは空では登録できません。", Toast.LENGTH_LONG).show();
		    }
		}
	}

	FavDirSaveListener(FavDirListActivity favDirListActivity, EditText nameEdit, TextView pathTextView, int position, SharedPreferences sharedPreferences) {
		activity = favDirListActivity;
		nameInput = nameEdit;
		pathText = pathTextView;
		index = position;
		preferences = sharedPreferences;
	}

    private final EditText nameInput;
    private final TextView pathText;
	final FavDirListActivity activity;
	private final int index;
	private final SharedPreferences preferences;
}
