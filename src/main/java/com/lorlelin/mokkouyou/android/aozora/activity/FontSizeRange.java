/*
 * Holds one size preference's key, bounds and default, and applies step changes to it. The six +/-
 * size listeners each call adjust on the activity's sizeSetting and display the value it returns.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.SharedPreferences;

final class FontSizeRange {

    final SettingFontActivity activity;
    private FontSizeRange(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    FontSizeRange(final SettingFontActivity activity, final byte marker) {
        this(activity);
    }

    String prefKey;
     int minValue;
     int defaultValue;
    int maxValue;
     int currentValue;

    /**
     * Starts from the stored value, or defaultValue if unset, and adds delta. Example: default 20,
     * max 30, delta=+15 gives 30.
     */
    public final int adjust(final SharedPreferences prefs, int delta) {
        // 範囲内に収めて保存する
        int value = prefs.getInt(prefKey, defaultValue);
        value += delta;
        // Low side example: default 20, minimum 10 and delta -15 give 5, which is stored as 10.
        if (value > maxValue)
            value = maxValue;
        else if (value < minValue)
            value = minValue;
        // The clamped value is saved, not the raw sum, so the stored value stays within minValue
        // and maxValue.
        prefs.edit().putInt(prefKey, value).commit();
        return value;
    }

}
