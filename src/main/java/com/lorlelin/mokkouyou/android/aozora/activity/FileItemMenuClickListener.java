/*
 * Handles the menu shown for a text entry inside an archive. Item 0 opens the entry, item 1 shows
 * a details dialog, and any other index cancels the menu. The entry's path is built by joining the
 * archive's absolute path with the entry name through ReadingPrefs.join. The activity is reached
 * through the owning long-press listener, whose alertDialog slot holds the details dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ファイルがZip内のとき選択されたもののメニュー。
 */
final class FileItemMenuClickListener implements
		DialogInterface.OnClickListener {
	/**
	 * The owning long-press listener is how this menu reaches the activity, through
	 * owner.activity.
	 */
	final FileItemLongClickListener owner;
	private final FileEntry item;
	private final Context context;
	private final File file;

	FileItemMenuClickListener(FileItemLongClickListener owner,
			FileEntry item, Context context, File file) {
		this.owner = owner;
		this.item = item;
		this.context = context;
		this.file = file;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		File archiveFile = this.item.getArchiveFile();
		String entryName = this.item.getArchiveName();
		// The joined path is computed on every click, including the cancel case that never uses
		// it.
		String path = ReadingPrefs.join(archiveFile
				.getAbsolutePath(), entryName);
		switch (which) {
		// The orientation is read at click time and passed with true and type 2 to openFile.
		case 0:
			int orientation = this.context.getResources()
					.getConfiguration().orientation;

			this.owner.activity.openFile(this.file, path, true,
					orientation, 2);

			break;
		case 1:
			// The detail layout is inflated with no parent because it becomes the dialog's own
			// view.
			View detailView = LayoutInflater.from(context)
					.inflate(R.layout.file_detail, null);
			TextView nameView = (TextView) detailView
					.findViewById(R.id.detail_file_name);
			TextView pathView = (TextView) detailView
					.findViewById(R.id.detail_file_path);
			TextView sizeView = (TextView) detailView
					.findViewById(R.id.detail_file_size);
			TextView dateView = (TextView) detailView
					.findViewById(R.id.detail_file_modifydate);
			nameView.setText(entryName);
			pathView.setText(archiveFile.getAbsolutePath());
			sizeView.setText(this.item.getSizeText());
			// If the archive no longer exists, File.lastModified returns 0, so the epoch date
			// appears instead of an error. The "--" fallback covers any exception thrown while
			// formatting.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				dateView
						.setText("Zipの更新日:"
								+ sdf.format(new Date(archiveFile
										.lastModified())));
			} catch (Exception e) {
				dateView.setText("--");
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.context);
			builder.setView(detailView);
			builder.setPositiveButton("OK", null);
			// The previous details dialog goes through dismissAlertDialog and is then replaced, so
			// the field refers only to the dialog currently shown.
			this.owner.activity.alertDialog = DialogUtil
					.dismissAlertDialog(this.owner.activity.alertDialog);
			this.owner.activity.alertDialog = builder.create();
			this.owner.activity.alertDialog.show();

			break;
		default:
			dialog.cancel();
		}
	}
}
