/*
 * Handles a long press on the file list by choosing a menu array and its listener from the kind of
 * entry. The four kinds are a .txt entry inside an archive, a .zip file, a folder, and any other
 * file. Before the new menu dialog is shown, the previous one in activity.listDialog is passed to
 * DialogUtil.dismissAlertDialog, and the new dialog replaces it. The long press is reported as
 * handled in every case, including those where no menu appears.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;

/**
 * ファイルの選択。
 * 
 */
final class FileItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final FileListActivity activity;
	private final Context context;

	/**
	 * コンストラクタ。
	 * 
	 * @param activity
	 * @param context
	 *            メニューの処理で使うコンテキスト
	 */
	FileItemLongClickListener(FileListActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	/**
	 * 長押しされた項目の種類に応じたメニューを表示する。
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onItemLongClick(AdapterView parent, View view,
			int pos, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				parent.getContext());
		ListView listView = (ListView) parent;
		FileEntry listItem = (FileEntry) listView
				.getItemAtPosition(pos);
		File file = listItem.getFile();
		// Every menu, whatever its kind, gets the same title resource.
		builder.setTitle(com.lorlelin.mokkouyou.android.aozora.R.string.dialog_file_delete_title);

		// For an archive entry whose name does not end in .txt, no dialog is built or shown, but
		// the press still counts as handled.
		if (listItem.isInArchive()) {
			String name = listItem.getArchiveName();
			// The suffix check ignores case, so an entry named "Book.TXT" gets the menu. A null
			// archive name is skipped instead of throwing.
			if ((name != null) && (name.toLowerCase().endsWith(".txt"))) {
				builder.setItems(
						com.lorlelin.mokkouyou.android.aozora.R.array.zipTextMenues,
						new FileItemMenuClickListener(this, listItem,
								this.context, file));
				DialogUtil.dismissAlertDialog(this.activity.listDialog);
				this.activity.listDialog = builder.create();
				this.activity.listDialog.show();
			}
		} else {
			// The .zip test runs before the folder test, so a folder whose name ends in .zip gets
			// the zip menu.
			if (file.getName().toLowerCase().endsWith(".zip")) {
				builder.setItems(com.lorlelin.mokkouyou.android.aozora.R.array.zipMenues,
						new ZipMenuListener(this, listView, file,
								this.context, listItem));
			} else if (listItem.isDirectory()) {
				// The ".." entry that leads to the parent folder gets no menu and returns early,
				// before any dialog is shown.
				if ("..".equals(listItem.getName())) {
					return true;
				}
				builder.setItems(
						com.lorlelin.mokkouyou.android.aozora.R.array.folderMenues,
						new FolderMenuListener(this, listView, file,
								this.context, listItem));
			} else {
				builder.setItems(
						com.lorlelin.mokkouyou.android.aozora.R.array.fileMenues,
						new FileMenuListener(this, file, listView,
								this.context, listItem));
			}
			DialogUtil.dismissAlertDialog(this.activity.listDialog);
			this.activity.listDialog = builder.create();
			this.activity.listDialog.show();
		}
		// Returning true consumes the long press, so the list does not also deliver it as a normal
		// item click.
		return true;
	}
}
