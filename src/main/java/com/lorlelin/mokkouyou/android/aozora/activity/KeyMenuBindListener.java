/*
 * Opens the key dialog for the menu binding. A fresh TextView shows the current key, and OK hands
 * the label, the input and the shared selectedKey to KeyMenuConfirmListener for saving.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.util.KeyNames;

final class KeyMenuBindListener implements View.OnClickListener {
    final SettingOperateActivity activity;
    private final TextView labelMenu;

    KeyMenuBindListener(SettingOperateActivity activity, TextView labelMenu) {
        this.activity = activity;
        this.labelMenu = labelMenu;
    }

    @Override
    public final void onClick(View v) {
        TextView input = new TextView(v.getContext());

        AlertDialog.Builder builder = SettingOperateActivity.createKeyDialog(activity, v, input);

        // 初期値
        activity.selectedKey = activity.preferences.getInt("keyMenu", KeyEvent.KEYCODE_DPAD_UP);
        // Seeding selectedKey with the stored binding (DPAD up if none is stored) means pressing
        // OK without a new key press saves the same key again.
        input.setText(KeyNames.keyName(activity.selectedKey));

        builder.setPositiveButton("OK", new KeyMenuConfirmListener(this, labelMenu, input));
        builder.show();
    }
}
