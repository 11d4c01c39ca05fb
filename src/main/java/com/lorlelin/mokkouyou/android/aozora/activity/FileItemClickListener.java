/*
 * Handles a tap on a file list row. Directories are browsed, text files and archive entries are
 * opened in the reader, and any other file makes the list redisplay its parent directory with that
 * file passed along. Before leaving the current listing, it writes scroll state into the activity.
 * It either saves the current position or, for a ".." row, sets restoreScroll so that the earlier
 * saved position is used instead.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
    final FileListActivity activity;
    private final Context context;

    FileItemClickListener(final FileListActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        final ListView listView = (ListView) parent;
        final FileEntry item = (FileEntry) listView.getItemAtPosition(position);
        final File file = item.getFile();
        if (item.isDirectory()) {
            activity.favListMode = false;
            if ("..".equals(item.getName())) {
                activity.restoreScroll = true;
            } else {
                activity.restoreScroll = false;
                // Saves the first visible row and the top pixel edge of that row, which is
                // negative when the row is partly scrolled off; for example, row 12 shown 30
                // pixels above the top gives 12 and -30.
                activity.scrollPosition = listView.getFirstVisiblePosition();
                activity.scrollOffset = listView.getChildAt(0).getTop();
            }
            activity.showDirectory(file, null);
        } else {
            if (item.isInArchive()) {
                activity.scrollPosition = listView.getFirstVisiblePosition();
                activity.scrollOffset = listView.getChildAt(0).getTop();

                // zipパスの構築
                final File zipFile = item.getArchiveFile();
                final String zipEntryName = item.getArchiveName();
                // Builds one path string that names both the archive file and the entry inside it;
                // openFile receives this in place of a plain file path.
                final String archivePath = ReadingPrefs.join(zipFile.getAbsolutePath(), zipEntryName);

                final int orientation = context.getResources().getConfiguration().orientation;
                // Archive entries pass 2 as the last argument and plain text files pass 1. Both
                // pass false where the long-press menu passes true.
                activity.openFile(file, archivePath, false, orientation, 2);
            } else {
                // 通常ファイル
                final boolean isTxt = file.getName().toLowerCase().endsWith(".txt");
                if (isTxt) {
                    activity.scrollPosition = listView.getFirstVisiblePosition();
                    activity.scrollOffset = listView.getChildAt(0).getTop();
                    final int orientation = activity.getResources().getConfiguration().orientation;
                    activity.openFile(file, file.getAbsolutePath(), false, orientation, 1);
                } else {
                    // A non-directory item named ".." is handled like going up before showDirectory
                    // is called.
                    if ("..".equals(item.getName())) {
                        activity.restoreScroll = true;
                    } else {
                        activity.restoreScroll = false;
                        activity.scrollPosition = listView.getFirstVisiblePosition();
                        activity.scrollOffset = listView.getChildAt(0).getTop();
                    }
                    // showDirectory gets the parent directory along with the file, so the file needs
                    // a parent.
                    activity.showDirectory(file.getParentFile(), file);
                }
            }
        }
    }

}
