/*
 * Handles the choice made in a long-press menu for one file, working through the list activity
 * reached as owner.activity. Opening and showing details are done here, while delete and rename go
 * to static helpers on FileListActivity that receive the list view and the file.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Menu for a single file: open, delete, rename, details. A `which` outside 0 to 3 cancels.
 */
final class FileMenuListener implements DialogInterface.OnClickListener {
    final FileItemLongClickListener owner;
    private final File file;
    private final ListView listView;
    private final Context context;
    private final FileEntry item;

    FileMenuListener(final FileItemLongClickListener owner, final File file, final ListView listView, final Context context, final FileEntry item) {
        this.owner = owner;
        this.file = file;
        this.listView = listView;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            // Only names ending in .txt, in any case, are opened, and any other file makes this
            // choice do nothing. The list's scroll position is saved first, just as the tap
            // handler does.
            case 0:
                // 開く
                if (file.getName().toLowerCase().endsWith(".txt")) {
                    owner.activity.scrollPosition = listView.getFirstVisiblePosition();
                    owner.activity.scrollOffset = listView.getChildAt(0).getTop();
                    final int orientation = owner.activity.getResources().getConfiguration().orientation;
                    // The third argument is true here, where a plain tap passes false.
                    owner.activity.openFile(file, file.getAbsolutePath(), true, orientation, 1);
                }
                break;
            case 1:
                // 削除
                FileListActivity.confirmDelete(owner.activity, listView, file);
                break;
            case 2:
                // 名前変更
                FileListActivity.showRenameDialog(owner.activity, listView, file);
                break;
            case 3:
                // 詳細
                View detailView = LayoutInflater.from(context).inflate(R.layout.file_detail, null);
                TextView v = (TextView) detailView.findViewById(R.id.detail_file_name);
                v.setText(file.getName());
                v = (TextView) detailView.findViewById(R.id.detail_file_path);
                // The path row shows the containing directory, not the file's own full path.
                v.setText(file.getParentFile().getAbsolutePath());
                v = (TextView) detailView.findViewById(R.id.detail_file_size);
                v.setText(item.getSizeText());
                v = (TextView) detailView.findViewById(R.id.detail_file_modifydate);
                try {
                    // lastModified returns 0 when the time cannot be read, which prints the epoch
                    // date; any exception from formatting shows "--" instead.
                    v.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified())));
                } catch (Exception e) {
                    v.setText("--");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(detailView);
                builder.setPositiveButton("OK", null);
                // Any dialog the activity already holds is dismissed before the new one replaces
                // it, so the field tracks only the newest dialog.
                owner.activity.alertDialog = DialogUtil.dismissAlertDialog(owner.activity.alertDialog);
                owner.activity.alertDialog = builder.create();
                owner.activity.alertDialog.show();
                break;
            default:
                dialog.cancel();
        }
    }

}
