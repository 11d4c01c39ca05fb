/*
 * Negates DateComparator: newest files come first, files precede directories, and ".." comes last
 * among directories.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * 日付の降順で並べ替え
 */
final class ReverseDateComparator implements Comparator
{
    @Override
    public final int compare(Object o, Object p)
    {
        return FileListAdapter.byDateComparator.compare(o, p) * -1;
    }
}
