/*
 * Writes the checked state of a settings checkbox to the "listing_ruby" boolean preference,
 * committing on each toggle so the value is stored at once.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.widget.CompoundButton;

final class ListingRubyCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingParseActivity activity;

    ListingRubyCheckListener(SettingParseActivity settingParseActivity) {
        activity = settingParseActivity;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.preferences.edit().putBoolean("listing_ruby", isChecked).commit();
    }
}
