/*
 * Orders files smallest first, using entrySize for zip entries and File.length otherwise.
 * Directories, which all come before files, are ordered by name ignoring case with ".." first.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * サイズ順に並べ替え
 */
final class SizeComparator implements Comparator {
    @Override
    public final int compare(Object o, Object p) {
        int i = -1;
        FileEntry fileOne = (FileEntry)o;
        FileEntry fileTwo = (FileEntry)p;

        if( fileOne.isDirectory() ){
            if( fileTwo.isDirectory()){
                if( fileOne.getName().equals("..") )
                    i = -1;
                else if( fileTwo.getName().equals("..") )
                    i = 1;
                else
                    i = fileOne.getName().toLowerCase().compareTo(fileTwo.getName().toLowerCase());
            }
            else {
                i = -1;
            }
        }
        else {
            // Example: a 300-byte zip entry sorts before a 2048-byte text file, since the two
            // sizes are compared as Long values.
            if( fileTwo.isDirectory() )
                i = 1;
            else
                i = new Long(fileOne.isDirectory() ? 0 : (fileOne.isInArchive() ? fileOne.entrySize : fileOne.file.length()))
                    .compareTo( fileTwo.isDirectory() ? 0 : (fileTwo.isInArchive() ? fileTwo.entrySize : fileTwo.file.length()));
        }
        return i;
    }
}
