/*
 * Base activity that builds the options menu and routes its items to settings, the Aozora browser
 * or an external provider, about, font download and rotation. resumeLastReading reopens the last
 * book by choosing a text or picture reader from the stored path, the device orientation and
 * orient_reverse. showUpdateNotice copies a readme on first start and shows a what's-new dialog
 * whenever the stored version differs from the package's versionCode. The inherited preferences
 * field drives every branch, and updateDialog is shared between showUpdateNotice, which sets it,
 * and onPause, which dismisses it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;
import java.io.IOException;

/**
 * preferences is declared in BaseAdActivity or above and must be loaded before onCreateOptionsMenu
 * or resumeLastReading run, because both read it without a null check.
 */
public class SettingBaseActivity extends BaseAdActivity {

	/** アップデート時のお知らせダイアログ */
	AlertDialog updateDialog;

	/** 現在のバージョン */
	int currentVersionCode;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// Item ids 0 to 4 are the cases handled in onOptionsItemSelected. Order 0 puts settings
		// and Aozora ahead of about, font download and rotate, which use order 1.
		menu.add(0, 0, 0, R.string.menuSetting).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, 1, 0, R.string.menuAozora).setIcon(
				android.R.drawable.ic_menu_search);
		menu.add(0, 2, 1, R.string.menuAbout).setIcon(
				android.R.drawable.ic_menu_info_details);

		menu.add(0, 4, 1, R.string.menu_dlfonts).setIcon(
				android.R.drawable.ic_menu_search);

		// Rotate (id 3) is added only when alwaysPortrait is off. This is decided when the
		// activity builds its options menu, not on every display.
		if (!preferences.getBoolean("alwaysPortrait", false)) {
			menu.add(0, 3, 1, R.string.menuRotate).setIcon(
					android.R.drawable.ic_menu_always_landscape_portrait);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The what's-new dialog is dismissed on pause so it does not outlive its window.
		// updateDialog takes whatever DialogUtil.dismissAlertDialog returns.
		updateDialog = DialogUtil.dismissAlertDialog(this.updateDialog);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request 10 is the settings screen, started from menu item 0 or from here. When it
		// returns with SettingActivity.defaultRequestCode as its result code, settings are opened
		// again with request 10. Any other result, or any other request code, ends here.
		if (requestCode == 10) {

			if (resultCode == SettingActivity.defaultRequestCode) {
				startActivityForResult(
						new Intent(SettingBaseActivity.this,
								SettingMainActivity.class), 10);
				return;
			}
		}
	}

	/**
	 * Request codes 10 to 13 identify which screen was started: settings, browser, about and font
	 * download.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:

			startActivityForResult(new Intent(SettingBaseActivity.this,
					SettingMainActivity.class), 10);

			break;
		case 1: // 青空文庫
			// useAozoraProvider chooses an external provider app instead of the built-in
			// WebViewActivity.
			if (preferences.getBoolean("useAozoraProvider", false)) {
				//
				// 青空プロバイダ設定有の場合
				//

				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// An explicit component names the external app. If that app is not installed,
				// startActivity throws ActivityNotFoundException, which is handled below.
				i.setComponent(new ComponentName("com.mizushimanet.AozoraProvider",
						"com.mizushimanet.AozoraProvider.AozoraProvider"));
				try {
					startActivity(i);
				} catch (SecurityException e) {
					// A SecurityException is only logged, and the user sees nothing.
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {

					// When the provider is missing, a dialog offers to get it: yes goes to
					// MarketOpenListener, and no only closes the dialog.
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setTitle(R.string.dialog_provider_dl_title);
					b.setMessage(R.string.dialog_provider_dl_message);
					b.setNegativeButton(R.string.dialog_provider_dl_no, null);
					b.setPositiveButton(R.string.dialog_provider_dl_yes,
							new MarketOpenListener(this));
					b.create().show();
				}
			} else {
				//
				// 青空プロバイダ設定無の場合
				//
				startActivityForResult(new Intent(SettingBaseActivity.this,
						WebViewActivity.class), 11);
			}
			break;
		case 2: // about...
			startActivityForResult(new Intent(SettingBaseActivity.this,
					AboutActivity.class), 12);
			break;
		case 3: // 縦横画面切り替え

			// The toggle is based on the requested orientation, not the current display. Only an
			// explicit portrait request turns to landscape; any other value, including unspecified
			// before the first toggle, turns to portrait.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case 4: // フォントダウンロード

			startActivityForResult(new Intent(this, FontDlActivity.class), 13);
			break;

		default:
			// Unknown ids go to super, but true is still returned below, so every item is reported
			// as handled.
			super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Restarts the last book from values stored by ReadingPrefs. It does nothing when no file is
	 * recorded; otherwise it picks a reader from the form of the path.
	 */
	final void resumeLastReading(Context context) {

		final String file = ReadingPrefs.getReadingFile(preferences);
		final int fileStartPage = ReadingPrefs.getReadingLine(preferences);
		// The value read through getReadingTextEncode also serves as the picture reader's
		// direction. Boolean.valueOf gives true only for "true" in any letter case, so null or an
		// encoding name gives false.
		final String right2left = ReadingPrefs.getReadingTextEncode(preferences);

		if (file != null) {
			// 横画面/縦画面
			final int ori = getResources().getConfiguration().orientation;

			// A trailing separator marks an image directory. For example, "/books/comic/" goes to
			// the picture reader, while "/books/a.txt" or "a.zip|b.txt" goes to the text reader.
			if (file.endsWith(File.separator)) {

				startPictReader(preferences, file, fileStartPage, ori,
						Boolean.valueOf(right2left));
			} else {
				startTextReader(preferences, file, fileStartPage, ori);
			}
		}
	}

	/**
	 * テキストリーダーへ飛ばす。
	 */
	final void startTextReader(SharedPreferences preferences, String file,
			int fileStartPage, int ori) {

		// A stored "zip|entry" pair splits into two parts; for example, "a.zip|b.txt" gives
		// zipfile a.zip and zipentry b.txt. Any other part count is sent whole as file. Because
		// split drops trailing empty strings, "a.zip|" yields one part and is sent unchanged as
		// file.
		String files[] = file.split("\\|");
		final Intent intent = createReadingIntent(ori);

		// The orientation is sent as an extra as well as being used to choose the activity class.
		intent.putExtra("orientation", ori);
		DebugLog.printDebug();

		if (files.length == 2) {
			intent.putExtra("zipfile", files[0]);
			intent.putExtra("zipentry", files[1]);
		} else {
			intent.putExtra("file", file);
		}
		intent.putExtra("fileStartPage", fileStartPage);
		// text_line comes from ReadingPrefs. text_index defaults to -1 when the key was never
		// written.
		intent.putExtra("text_line", ReadingPrefs.getReadingTextLine(preferences));

		intent.putExtra("text_index",
				preferences.getInt("reading.Text.Index", -1));
		intent.putExtra("text_encode", ReadingPrefs.getReadingTextEncode(preferences));
		intent.putExtra("horizontal",
                preferences.getBoolean("reading.Text.horizontal", false));

		// Request code 0 is not handled by onActivityResult in this class.
		startActivityForResult(intent, 0);

		return;
	}

	/**
	 * テキストリーダーのインテントを作成する。
	 * 
	 * @param oriendation
	 *            画面の方向（縦横）
	 */
	protected final Intent createReadingIntent(int oriendation) {

		// Picks one of four reader classes. orient_reverse selects the reversed pair, and only
		// ORIENTATION_LANDSCAPE selects the H variant; portrait, square or undefined all get the
		// portrait class.
		final Intent ret;

		if (preferences.getBoolean("orient_reverse", false)) {

			if (oriendation == Configuration.ORIENTATION_LANDSCAPE) {
				ret = new Intent(SettingBaseActivity.this, ReadRevHActivity.class);
			} else {
				ret = new Intent(SettingBaseActivity.this, ReadRevActivity.class);
			}
		} else {

			if (oriendation == Configuration.ORIENTATION_LANDSCAPE) {
				ret = new Intent(SettingBaseActivity.this, ReadHActivity.class);
			} else {
				ret = new Intent(SettingBaseActivity.this, ReadingActivity.class);
			}
		}

		return ret;
	}

	/**
	 * ピクチャリーダーのインテントを作成する。
	 */
	protected final Intent createPictIntent(int ori) {

		// The same four-way choice as createReadingIntent, applied to the picture readers.
		final Intent ret;
		if (preferences.getBoolean("orient_reverse", false)) {

			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				ret = new Intent(SettingBaseActivity.this, PictRevHActivity.class);
			} else {
				ret = new Intent(SettingBaseActivity.this, PictRevActivity.class);
			}
		} else {
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				ret = new Intent(SettingBaseActivity.this, PictHActivity.class);
			} else {
				ret = new Intent(SettingBaseActivity.this, PictActivity.class);
			}
		}

		return ret;
	}

	/**
	 * ピクチャリーダーへ飛ばす。
	 */
	final void startPictReader(SharedPreferences preferences, String file,
			int fileStartPage, int ori, boolean right2left) {

		// 末尾の区切り文字を除いたものを画像ディレクトリとする。
		final String fileDir = file.substring(0,
				file.length() - File.separator.length());
		// fileDir above drops exactly one separator; for example, "/books/comic/" becomes
		// "/books/comic" when the separator is "/". resumeLastReading calls this method only after
		// checking endsWith.
		final Intent intent = createPictIntent(ori);

		intent.putExtra("fileDir", fileDir);
		intent.putExtra("orientation", ori);
		intent.putExtra("fileLine", fileStartPage);
		intent.putExtra("right2left", right2left);
		// fitMode reuses the same stored text-line value that startTextReader sends as text_line.
		// Both strategy strings default to empty when they were never saved.
		intent.putExtra("fitMode",
				ReadingPrefs.getReadingTextLine(preferences));
		intent.putExtra("strategyEven", preferences.getString(
				"reading.Pict.Strategy.even", ""));
		intent.putExtra("strategyOdd", preferences.getString(
				"reading.Pict.Strategy.odd", ""));

		// Request code 2 is not handled by onActivityResult in this class.
		startActivityForResult(intent, 2);
	}

	/**
	 * 初回起動時の説明ファイル作成と、バージョンが変わった場合の更新履歴表示。
	 */
	protected final void showUpdateNotice() {

		// A cr_version of 0 means no version was ever recorded, and is treated as first start: the
		// bundled readme is copied into the app's files directory. An IOException is only logged,
		// and the version check still runs.
		int cr = preferences.getInt("cr_version", 0);
		if (cr == 0) {
			try {
				DialogUtil.copyStream(getAssets().open("readme.txt"), new File(getFilesDir(),
						"はじめにお読みください.txt"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		PackageManager pm = getPackageManager();
		try {

			// Only versionCode is read from the PackageInfo, even though GET_ACTIVITIES also
			// requests activity entries. The result is kept in currentVersionCode.
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			currentVersionCode = pi.versionCode;

			// Any mismatch, newer or older, shows the dialog. On first start cr is 0, so the
			// dialog appears unless versionCode is also 0. Nothing in this method writes
			// cr_version.
			if (cr != currentVersionCode) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.title_update_history);

				// WebViewによるメッセージ
				WebView wv = new WebView(this);
				// The update history is a bundled HTML asset loaded into a WebView that serves as
				// the dialog body.
				wv.loadUrl("file:///android_asset/jp/whatsnew.html");
				builder.setView(wv);

				builder.setPositiveButton(R.string.com_ok,
						new CrVersionConfirmListener(this));
				builder.setOnCancelListener(new CrVersionCancelListener(this));

				// Kept so that onPause can dismiss the dialog.
				updateDialog = builder.show();
			}

		} catch (PackageManager.NameNotFoundException e) {
			// 取得できない場合は何もしない。
		}
	}
}
