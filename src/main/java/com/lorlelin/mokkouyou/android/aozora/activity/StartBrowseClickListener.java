package com.lorlelin.mokkouyou.android.aozora.activity;

import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;

import java.io.File;

/**
 * 保存されたパスを開くボタン用のリスナー。
 */
final class StartBrowseClickListener implements View.OnClickListener {
	final FileListActivity activity;

	StartBrowseClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	/**
	 * 保存されたパスを開く。パスがフォルダの場合はフォルダとして開く。
	 * {@inheritDoc} 
	 */
	@Override
	public final void onClick(View view) {
		boolean right2left = Boolean.valueOf(ReadingPrefs.getReadingTextEncode(
				this.activity.preferences));
		String path = ReadingPrefs.getReadingFile(this.activity.preferences);
		int fileStartPage = ReadingPrefs.getReadingLine(this.activity.preferences);
		// With no saved path, the click does nothing.
		if (path != null) {
			int orientation = this.activity.getResources()
					.getConfiguration().orientation;
			// A path ending in the separator is opened as a folder using the saved right2left flag.
			// Any other path uses the overload without it.
			if (path.endsWith(File.separator)) {
				this.activity.startPictReader(this.activity.preferences, path, fileStartPage,
						orientation, right2left);
			} else {
				this.activity.startTextReader(this.activity.preferences, path, fileStartPage,
						orientation);
			}
		}

	}
}
