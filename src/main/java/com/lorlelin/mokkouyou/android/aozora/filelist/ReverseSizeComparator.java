package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * サイズの降順で並べ替え
 */
final class ReverseSizeComparator implements Comparator {
    @Override
    public final int compare(Object o, Object p)
    {
        int nOne = -1;
        FileEntry fileOne = (FileEntry)o;
        FileEntry fileTwo = (FileEntry)p;
        // Negating the result also moves ".." and the directories to the end.
        return ((FileListAdapter.bySizeComparator.compare(fileOne, fileTwo)) * nOne);
    }
}
