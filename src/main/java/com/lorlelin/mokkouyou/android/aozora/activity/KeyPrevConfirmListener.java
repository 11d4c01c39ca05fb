/*
 * On OK, copies the dialog's input text into the previous-page label and saves the activity's
 * selectedKey as keyPrev. selectedKey holds whatever the dialog last left there, -1 included, so
 * label and stored code change together.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.TextView;

final class KeyPrevConfirmListener implements DialogInterface.OnClickListener {
    final KeyPrevBindListener parent;
    private final TextView labelPrev;
    private final TextView input;

    KeyPrevConfirmListener(KeyPrevBindListener parent, TextView labelPrev, TextView input) {
        this.parent = parent;
        this.labelPrev = labelPrev;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        labelPrev.setText(input.getText());
        parent.activity.preferences.edit().putInt("keyPrev", parent.activity.selectedKey).commit();
    }
}
