/*
 * On OK, copies the dialog's input text into the menu label and saves the activity's selectedKey
 * as keyMenu. selectedKey holds whatever the dialog last left there, -1 included, so label and
 * stored code change together.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.TextView;

final class KeyMenuConfirmListener implements DialogInterface.OnClickListener {
    final KeyMenuBindListener parent;
    private final TextView labelMenu;
    private final TextView input;

    KeyMenuConfirmListener(KeyMenuBindListener parent, TextView labelMenu, TextView input) {
        this.parent = parent;
        this.labelMenu = labelMenu;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        labelMenu.setText(input.getText());
        parent.activity.preferences.edit().putInt("keyMenu", parent.activity.selectedKey).commit();
    }
}
