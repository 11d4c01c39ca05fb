/*
 * Carries out the choice picked from a zip file's long-press menu. Unzipping, image viewing and
 * deletion hand the file and the list view to static FileListActivity helpers through the owner's
 * activity. The last choice fills the file_detail layout from the file and its FileEntry, then
 * shows it in a dialog kept in the activity's alertDialog field.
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
 * Each index in `which` is the position of an item in the menu built by the owner, so the two
 * orders must match.
 */
final class ZipMenuListener implements DialogInterface.OnClickListener {
    final FileItemLongClickListener owner;
    private final ListView listView;
    private final File file;
    private final Context context;
    /**
     * Used only for the size text in the detail view; every other choice works from file.
     */
    private final FileEntry item;

    ZipMenuListener(final FileItemLongClickListener owner, final ListView listView, final File file, final Context context, final FileEntry item) {
        this.owner = owner;
        this.listView = listView;
        this.file = file;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            // Cases 0 and 1 differ only in the folder prefix passed to confirmUnzip.
            case 0:
                // How the prefix is applied is decided inside FileListActivity.confirmUnzip, not
                // here.
                FileListActivity.confirmUnzip(owner.activity, listView, file, "");
                break;
            case 1:
                FileListActivity.confirmUnzip(owner.activity, listView, file, ".");
                break;
            case 2:
                // The zip is opened directly with the image viewer, through the same helper that
                // the folder menu uses.
                FileListActivity.openImageFile(owner.activity, listView, file);
                break;
            case 3:
                FileListActivity.confirmDelete(owner.activity, listView, file);
                break;
            case 4:
                // The detail view shows the name, the parent path, the size and the modified time.
                View detailView = LayoutInflater.from(context).inflate(R.layout.file_detail, null);
                TextView v = (TextView) detailView.findViewById(R.id.detail_file_name);
                v.setText(file.getName());
                v = (TextView) detailView.findViewById(R.id.detail_file_path);
                // Unlike the folder menu, this one fills in the path, which is the folder holding
                // the zip; for example, /sdcard/books/a.zip shows /sdcard/books.
                v.setText(file.getParentFile().getAbsolutePath());
                v = (TextView) detailView.findViewById(R.id.detail_file_size);
                // The size is FileEntry's own formatted text, not a value read from file here.
                v.setText(item.getSizeText());
                v = (TextView) detailView.findViewById(R.id.detail_file_modifydate);
                // lastModified gives 0 for a missing file, which prints as 1970/01/01 plus the
                // local offset, for example 1970/01/01 09:00:00 at UTC+9, not "--".
                try {
                    // A new SimpleDateFormat is made on every call with the default locale; HH is
                    // a 24-hour clock, so 2 pm prints as 14.
                    v.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified())));
                } catch (Exception e) {
                    v.setText("--");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(detailView);
                // The OK button has no listener, so pressing it only closes the dialog.
                builder.setPositiveButton("OK", null);
                // Any dialog already held in alertDialog is closed first, so the field only tracks
                // the one now on screen.
                owner.activity.alertDialog = DialogUtil.dismissAlertDialog(owner.activity.alertDialog);
                owner.activity.alertDialog = builder.create();
                owner.activity.alertDialog.show();
                break;
            default:
                // Any index outside 0 to 4 just cancels the menu.
                dialog.cancel();
        }
    }

}
