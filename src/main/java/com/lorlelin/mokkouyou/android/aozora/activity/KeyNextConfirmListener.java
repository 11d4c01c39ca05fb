/*
 * On OK, copies the dialog's input text into the next-page label and saves the activity's
 * selectedKey as keyNext. selectedKey holds whatever the dialog last left there, -1 included, so
 * label and stored code change together.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.TextView;

final class KeyNextConfirmListener implements DialogInterface.OnClickListener {
    final KeyNextBindListener parent;
    private final TextView labelNext;
    private final TextView input;

    KeyNextConfirmListener(KeyNextBindListener parent, TextView labelNext, TextView input) {
        this.parent = parent;
        this.labelNext = labelNext;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        labelNext.setText(input.getText());
        parent.activity.preferences.edit().putInt("keyNext", parent.activity.selectedKey).commit();
    }
}
