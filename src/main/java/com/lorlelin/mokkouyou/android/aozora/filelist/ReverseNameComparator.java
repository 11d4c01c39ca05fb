/*
 * Negates NameComparator: names run Z to A, files precede directories, and ".." ends the
 * directories.
 */
package com.lorlelin.mokkouyou.android.aozora.filelist;

import java.util.Comparator;

/**
 * 名前の降順で並べ替え
 */
final class ReverseNameComparator implements Comparator {
    @Override
    public final int compare(Object o, Object p)
    {
        return FileListAdapter.byNameComparator.compare(o, p) * -1;
    }
}
