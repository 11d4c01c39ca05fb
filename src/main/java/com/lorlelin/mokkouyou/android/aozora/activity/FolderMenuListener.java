/*
 * Carries out the choice picked from a folder's long-press menu, with everything acting through
 * the owner's activity. The delete, image and resizer choices hand the folder and the list view to
 * static FileListActivity helpers. The favorite choice starts FavDirListActivity for a result
 * unless the activity is in internalMode. The details choice builds a dialog and keeps it in the
 * activity's alertDialog field.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The menu order here is delete, view as images, image resizer, register favorite, then details. The indices must
 * follow the list the owner builds.
 */
final class FolderMenuListener implements DialogInterface.OnClickListener {
    /**
     * Only its activity field is used: for internalMode, alertDialog and startActivityForResult,
     * and as the first argument to the helpers.
     */
    final FileItemLongClickListener owner;
    private final ListView listView;
    private final File file;
    private final Context context;
    /**
     * Read only when registering a favorite; every other choice works from file.
     */
    private final FileEntry item;

    FolderMenuListener(final FileItemLongClickListener owner, final ListView listView, final File file, final Context context, final FileEntry item) {
        this.owner = owner;
        this.listView = listView;
        this.file = file;
        this.context = context;
        this.item = item;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // which is the position of the tapped row, so the first menu row is 0.
        switch (which) {
            case 0:
                // ファイル削除
                FileListActivity.confirmDelete(owner.activity, listView, file);
                break;
            case 1:
                // 画像で開く
                FileListActivity.openImageFile(owner.activity, listView, file);
                break;
            case 2:
                // 画像リサイズアプリで開く
                FileListActivity.startImageResizer(owner.activity, listView, file);
                break;
            case 3:
                // お気に入りに登録
                if (owner.activity.internalMode) {
                    // 本体フォルダは登録しない
                    ToastHelper.makeText(context, "本体は登録できません", Toast.LENGTH_LONG).show();
                } else {
                    // Favorites are only registered outside internal storage, and that case shows
                    // the toast above instead.
                    Intent i = new Intent(context, FavDirListActivity.class);
                    // The "ext_dir" key must match what FavDirListActivity reads. The path comes
                    // from item.getFile(), not from file.
                    i.putExtra("ext_dir", item.getFile().getAbsolutePath());
                    // The result comes back to owner.activity with request code 11, and its result
                    // handler must check that same code.
                    owner.activity.startActivityForResult(i, 11);
                }
                break;
            case 4:
                // 詳細
                View detailView = LayoutInflater.from(context).inflate(R.layout.file_detail, null);
                // For folders, the path and size fields are left blank and only the name and
                // time are filled.
                TextView v = (TextView) detailView.findViewById(R.id.detail_file_name);
                // Only the last path segment is shown, for example books for /sdcard/books.
                v.setText(file.getName());
                v = (TextView) detailView.findViewById(R.id.detail_file_path);
                v.setText("");
                v = (TextView) detailView.findViewById(R.id.detail_file_size);
                v.setText("");
                v = (TextView) detailView.findViewById(R.id.detail_file_modifydate);
                // lastModified returns 0 when the file is gone, which still formats as a 1970 date
                // rather than "--".
                try {
                    // A new SimpleDateFormat is made on every call, using the default locale and
                    // time zone; HH is a 24-hour clock, so 2 pm prints as 14.
                    v.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(file.lastModified())));
                } catch (Exception e) {
                    v.setText("--");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(detailView);
                // The OK button has no listener, so pressing it only closes the dialog.
                builder.setPositiveButton("OK", null);
                // The old dialog is dismissed before the field is overwritten, so at most one
                // detail dialog is tracked.
                owner.activity.alertDialog = DialogUtil.dismissAlertDialog(owner.activity.alertDialog);
                owner.activity.alertDialog = builder.create();
                owner.activity.alertDialog.show();
                break;
            default:
                // Any position past the five handled rows just closes the menu.
                dialog.cancel();
        }
    }

}
