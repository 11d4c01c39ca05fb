/*
 * Saves the typed text to "rotateCharAppend" and calls updateRotateChars. It then overwrites both
 * the preference and the text field with the elements of BookReaderView.rotateChars joined
 * together. As a result, the field can end up showing text that differs from what was typed.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;
import android.widget.EditText;

import com.lorlelin.mokkouyou.android.aozora.view.BookReaderView;

import java.util.Iterator;
import java.util.LinkedHashSet;

final class RotateCharAppendClickListener implements View.OnClickListener {
    final SettingParseActivity activity;
    private final EditText editText;

    RotateCharAppendClickListener(SettingParseActivity settingParseActivity, EditText editText) {
        this.activity = settingParseActivity;
        this.editText = editText;
    }

    public final void onClick(View view) {
        String text = this.editText.getText().toString();
        // The raw text is committed before updateRotateChars runs; it is replaced at the end by
        // the joined set.
        activity.preferences.edit().putString("rotateCharAppend", text).commit();
        this.activity.updateRotateChars();
        // store the rebuilt character set back so the field shows it without duplicates
        LinkedHashSet linkedHashSet = BookReaderView.rotateChars;
        StringBuilder stringBuilder = new StringBuilder("");
        // LinkedHashSet iterates in insertion order, so the elements "a" and "b" added in that
        // order join to "ab".
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {
            stringBuilder.append((String) it.next());
        }
        String rotateChars = stringBuilder.toString();
        activity.preferences.edit().putString("rotateCharAppend", rotateChars).commit();
        this.editText.setText(rotateChars);
    }
}
