/*
 * Orders FileEntry items oldest first, with every directory ahead of every file and the ".." row
 * ahead of other directories; FileListAdapter uses it for sort order 4 and ReverseDateComparator
 * negates it.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * 日付順に並べ替え
 */
final class DateComparator implements Comparator
{
    @Override
    public final int compare( Object o, Object p ) {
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
                    i = new Long(fileOne.isInArchive() ? fileOne.entryTime : fileOne.file.lastModified()).compareTo(new Long(fileTwo.isInArchive() ? fileTwo.entryTime : fileTwo.file.lastModified()));
            }
            else {
                i = -1;
            }
        }
        else {
            // Two files are compared by time: an archive entry uses its stored entryTime and a
            // plain file its lastModified, so a zip entry at 1000 sorts before a file modified at
            // 2000.
            if( fileTwo.isDirectory() )
                i = 1;
            else
                i = new Long(fileOne.isInArchive() ? fileOne.entryTime : fileOne.file.lastModified()).compareTo(new Long(fileTwo.isInArchive() ? fileTwo.entryTime : fileTwo.file.lastModified()));
        }
        return i;
    }
}
