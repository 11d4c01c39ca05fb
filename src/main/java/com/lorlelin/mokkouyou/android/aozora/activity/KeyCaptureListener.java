/*
 * Turns key presses in the key-binding dialog into a pending choice. A key that KeyNames can name
 * becomes the activity's selectedKey and is shown in the input view; any other key clears the
 * choice.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.util.KeyNames;

final class KeyCaptureListener implements DialogInterface.OnKeyListener {
    final SettingOperateActivity activity;
    private final TextView input;

    KeyCaptureListener(SettingOperateActivity activity, TextView input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DebugLog.trace();

        // ENTERキーは消費せずダイアログ側に渡す
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Because Enter is never captured, it can never become a binding.
            return false;
        }

        String keyName = KeyNames.keyName(keyCode);

        if (keyName.length() > 0) {
            activity.selectedKey = keyCode;
            input.setText(keyName);
        } else {
            // -1 marks the choice as invalid, and a later confirm stores that -1 as the binding.
            activity.selectedKey = -1;
            input.setText(R.string.label_invalid_key);
        }

        // Returning true consumes every other key, so the dialog itself does not act on it. This
        // runs for both key-down and key-up events, which set the same value twice.
        return true;
    }
}
