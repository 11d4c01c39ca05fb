/*
 * Clears one favourite-directory slot when its button is pressed. Both text views are emptied, the
 * slot's label and path in the activity's arrays are set to "", and the arrays are then saved to
 * the preferences.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class ClearFavDirListener implements View.OnClickListener {
    final FavDirListActivity activity;
    private final EditText editText;
    private final TextView textView;
    private final int index;
    private final SharedPreferences preferences;

    ClearFavDirListener(FavDirListActivity favDirListActivity, EditText editText,
            TextView textView, int index, SharedPreferences sharedPreferences) {
        this.activity = favDirListActivity;
        this.editText = editText;
        this.textView = textView;
        this.index = index;
        this.preferences = sharedPreferences;
    }

    public final void onClick(View view) {
        this.editText.setText("");
        this.textView.setText("");
        // index selects the same slot in dirLabels and dirPaths; both are cleared so the arrays
        // stay aligned before saveFavDirs writes them.
        this.activity.dirLabels[index] = "";
        this.activity.dirPaths[index] = "";
        FavDirListActivity.saveFavDirs(this.activity, this.preferences);
    }
}
