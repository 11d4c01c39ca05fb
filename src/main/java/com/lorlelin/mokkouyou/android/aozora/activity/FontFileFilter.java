/*
 * Accepts file names ending in ".ttf" or ".ttc" in any letter case, for listing font files; the
 * decision rests on the name alone.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import java.io.File;
import java.io.FilenameFilter;

final class FontFileFilter implements FilenameFilter {

    final SettingFontActivity activity;

    FontFileFilter(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean accept(File dir, String filename) {
        String lowerName;

        // Lowercasing first lets "Mincho.TTF" match as well as "mincho.ttf".
        lowerName = filename.toLowerCase();
        if (lowerName.endsWith(".ttf") || lowerName.endsWith(".ttc"))
            return true;
        else
            return false;
    }
}
