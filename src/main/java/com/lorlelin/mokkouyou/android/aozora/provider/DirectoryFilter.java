/*
 * Accepts only readable directories, so the suggestion search can recurse into folders.
 */
package com.lorlelin.mokkouyou.android.aozora.provider;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {
    final AoisoraSearchSuggestion searchSuggestion;

    DirectoryFilter(AoisoraSearchSuggestion searchSuggestion){
        super();
        this.searchSuggestion=searchSuggestion;
    }

    public final boolean accept(File aFile){
        return aFile.isDirectory()&&aFile.canRead();
    }
}
