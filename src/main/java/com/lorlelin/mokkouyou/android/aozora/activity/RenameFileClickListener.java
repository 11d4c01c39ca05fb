package com.lorlelin.mokkouyou.android.aozora.activity;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;

/**
 * ファイルリネーム。
 * 
 */
final class RenameFileClickListener implements DialogInterface.OnClickListener {
	final FileListActivity activity;
	private final TextView nameView;
	private final File file;

	/**
	 * コンストラクタ。fileの名前をnameViewの入力内容に変更する（拡張子がなければ.txtを追加する）。
	 */
	RenameFileClickListener(FileListActivity activity, TextView nameView,
			File file) {
		this.activity = activity;
		this.nameView = nameView;
		this.file = file;
	}

	/**
	 * ファイルのリネーム。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = nameView.getText().toString();
		// The check ignores case, so "a.TXT" is kept as is. "a" becomes "a.txt", and "a.zip"
		// becomes "a.zip.txt".
		if (!newName.toLowerCase().endsWith(".txt")) {
			newName += ".txt";
		}
		File parentFolder = file.getParentFile();
		File newFile = new File(parentFolder, newName);
		// Bookmark and history paths are updated only after renameTo succeeds. A failed rename,
		// or a name another file already has, leaves them and the listing untouched. A change of
		// case alone is let through, since the storage may ignore case.
		if ((!newName.equalsIgnoreCase(file.getName()) && newFile.exists()) || !file.renameTo(newFile)) {
			ToastHelper.makeText(activity, "リネーム失敗", Toast.LENGTH_LONG)
					.show();
		} else {
			FileListActivity.updateShioriPath(activity, file, newFile);
			FileListActivity.updateReadingFile(activity, file, newFile);
			FileListActivity.openDirectory(activity, activity.currentDir);
		}
	}
}
