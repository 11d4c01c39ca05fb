/*
 * Accepts readable regular files ending in .txt or .zip whose lowercased names contain the
 * keyword.
 */
package com.lorlelin.mokkouyou.android.aozora.provider;

import java.io.File;
import java.io.FileFilter;

final class NameFilter implements FileFilter {
    final AoisoraSearchSuggestion searchSuggestion;
    String keyword;
    public NameFilter(AoisoraSearchSuggestion searchSuggestion,String keyword){
        super();
        this.searchSuggestion=searchSuggestion;
        this.keyword=keyword;
    }
    
    /**
     * keyword must already be lowercase, as search supplies it, because a keyword with capitals
     * never matches.
     */
    public final boolean accept(File aFile){
        String fileName = aFile.getName().toLowerCase();
        return (fileName.endsWith(".txt")||fileName.endsWith(".zip"))
        	&&fileName.contains(keyword)&&aFile.canRead()&&aFile.isFile();
    }
}
