/*
 * Name filter used to list wallpaper image candidates for the font settings screen; accept decides
 * from the file name alone.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import java.io.File;
import java.io.FilenameFilter;

final class WallpaperFileFilter implements FilenameFilter {

    final SettingFontActivity activity;

    WallpaperFileFilter(final SettingFontActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Accepts image names ending in .jpg, .jpeg or .png, in any letter case; the directory is not
     * checked.
     */
    public boolean accept(File dir, String filename) {
        String lowerName;

        // Lower-casing first lets Photo.JPG and cover.Png pass, while x.gif fails, and so does a
        // name such as jpg with no dot.
        lowerName = filename.toLowerCase();
        if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png"))
            return true;
        else
            return false;
    }
}
