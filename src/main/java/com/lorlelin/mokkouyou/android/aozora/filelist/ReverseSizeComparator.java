/*
 * Negates SizeComparator: largest file first, files before directories, and ".." after other
 * directories.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * サイズの降順で並べ替え
 */
final class ReverseSizeComparator implements Comparator {
    @Override
    public final int compare(Object o, Object p)
    {
        return FileListAdapter.bySizeComparator.compare(o, p) * -1;
    }
}
