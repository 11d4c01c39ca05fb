/*
 * Accepts file names ending in ".ttf" or ".ttc", ignoring case, by the same test as
 * FontFileFilter; the decision rests on the name alone.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import java.io.File;
import java.io.FilenameFilter;

final class FontFileFilterSecond implements FilenameFilter {

    final SettingFontActivity activity;

    FontFileFilterSecond(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean accept(File dir, String filename) {
        String lowerName;

        // Example: "Font.TTC" lowercases to "font.ttc" and is accepted, while "font.otf" is
        // rejected.
        lowerName = filename.toLowerCase();
        if (lowerName.endsWith(".ttf") || lowerName.endsWith(".ttc"))
            return true;
        else
            return false;
    }
}
