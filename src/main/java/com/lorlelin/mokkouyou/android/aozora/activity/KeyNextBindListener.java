/*
 * Opens the key dialog for the next-page binding. A fresh TextView shows the current key, and OK
 * hands the label, the input and the shared selectedKey to KeyNextConfirmListener for saving.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.util.KeyNames;

final class KeyNextBindListener implements View.OnClickListener {
    final SettingOperateActivity activity;
    private final TextView labelNext;

    KeyNextBindListener(SettingOperateActivity activity, TextView labelNext) {
        this.activity = activity;
        this.labelNext = labelNext;
    }

    @Override
    public final void onClick(View v) {
        TextView input = new TextView(v.getContext());

        AlertDialog.Builder builder = SettingOperateActivity.createKeyDialog(activity, v, input);

        // 初期値
        activity.selectedKey = activity.preferences.getInt("keyNext", KeyEvent.KEYCODE_DPAD_LEFT);
        // Seeding selectedKey with the stored binding (DPAD left if none is stored) means pressing
        // OK without a new key press saves the same key again.
        input.setText(KeyNames.keyName(activity.selectedKey));

        builder.setPositiveButton("OK", new KeyNextConfirmListener(this, labelNext, input));
        builder.show();
    }
}
