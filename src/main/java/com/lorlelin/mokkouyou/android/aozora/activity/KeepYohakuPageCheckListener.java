/*
 * Stores a font-screen checkbox as the "keep_yohaku_page" boolean preference on every change, with
 * a synchronous commit() and no relayout of any view.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class KeepYohakuPageCheckListener implements CompoundButton.OnCheckedChangeListener {

    final SettingFontActivity activity;

    KeepYohakuPageCheckListener(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.preferences.edit().putBoolean("keep_yohaku_page", isChecked).commit();
    }
}
