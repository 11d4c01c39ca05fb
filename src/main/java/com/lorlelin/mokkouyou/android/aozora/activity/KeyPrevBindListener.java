/*
 * Opens the key dialog for the previous-page binding. A fresh TextView shows the current key, and
 * OK hands the label, the input and the shared selectedKey to KeyPrevConfirmListener for saving.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.util.KeyNames;

final class KeyPrevBindListener implements View.OnClickListener {
    final SettingOperateActivity activity;
    private final TextView labelPrev;

    KeyPrevBindListener(SettingOperateActivity activity, TextView labelPrev) {
        this.activity = activity;
        this.labelPrev = labelPrev;
    }

    @Override
    public final void onClick(View v) {
        TextView input = new TextView(v.getContext());

        AlertDialog.Builder builder = SettingOperateActivity.createKeyDialog(activity, v, input);

        // 初期値
        activity.selectedKey = activity.preferences.getInt("keyPrev", KeyEvent.KEYCODE_DPAD_RIGHT);
        // Seeding selectedKey with the stored binding (DPAD right if none is stored) means
        // pressing OK without a new key press saves the same key again.
        input.setText(KeyNames.keyName(activity.selectedKey));

        builder.setPositiveButton("OK", new KeyPrevConfirmListener(this, labelPrev, input));
        builder.show();
    }
}
