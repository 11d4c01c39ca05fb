/*
 * Starts the book reader. onCreate reads the window preferences and the launch extras, which name
 * either a plain file or a ZIP archive plus an entry. onResume then builds a BookReaderView or a
 * VerticalTextView from them and makes it the content view. Across a pause, the reader's pages,
 * position, chapters, rubies and title are copied into this activity's fields and handed to the
 * new view on the next onResume; the instance-state Bundle is not used. If the source is missing
 * or unreadable, the activity finishes with result code -900 and the launch intent.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.FileUtils;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;
import com.lorlelin.mokkouyou.android.aozora.view.BookReaderView;
import com.lorlelin.mokkouyou.android.aozora.view.VerticalTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * このアプリのコア部分で、リーダ部分の実質的な起動処理にあたるActivity
 *
 */
public class ReadingActivity extends BaseAdActivity {
	/*
	 * 以下、リーダに渡す多数のプロパティ
	 */

	/**
	 * リーダに渡すためのファイル名。
	 *
	 */
	String fileName;
	/**
	 * ZIPアーカイブ内のエントリにアクセスする時に渡すためのZIPファイル名。
	 *
	 */
	String zipFileName;
	/**
	 * ZIPアーカイブ内のエントリにアクセスする時に渡すためのZIPエントリ名。
	 *
	 */
	String zipEntryName;
	/**
	 * "horizontal"指定のフラグ。trueのときVerticalTextViewを使う。
	 *
	 */
	boolean horizontal = false;
	/**
	 * テキストエンコーディング。
	 *
	 */
	String textEncoding;

	/**
	 * 開始ページ。
	 *
	 */
	private int startPage;
	/**
	 * 開始時に表示する行。
	 *
	 */
	private int textLine;
	/**
	 * 開始時に表示する行内の位置。
	 *
	 */
	private int textIndex;

	/**
	 * ルビ一覧。
	 *
	 */
	protected LinkedHashSet rubies;
	/**
	 * 見出しのページリスト。
	 *
	 */
	protected ArrayList chapterPages;
	/**
	 * 見出しリスト。
	 *
	 */
	protected ArrayList chapterTitles;
	/**
	 * ポーズ処理用に保存するページの状態。
	 *
	 */
	protected ArrayList savedPages;
	/**
	 * Book title copied from the reader in onPause and given back to the new view in onResume
	 * together with savedPages.
	 */
	protected String savedTitle;
	/**
	 * 現在の画面輝度。
	 *
	 */
	float savedBrightness = -1.0f;

	/**
	 * 単語検索機能の有無。false時に使う。
	 *
	 */
	boolean findOnTap;
	/**
	 * Created on the first showBrightnessDialog call and reused by later calls.
	 */
	LayoutInflater inflater = null;

	/**
	 * Built in each onResume from the fields set in onCreate. onPause releases it and sets it to
	 * null once the activity is finishing.
	 */
	private BookReaderView readerView;
	private Intent launchIntent;

	/**
	 * The collections start empty, so a resumed reader never receives null chapter titles,
	 * chapter pages or rubies.
	 */
	public ReadingActivity() {
		rubies = new LinkedHashSet();
		chapterPages = new ArrayList();
		chapterTitles = new ArrayList();
	}

	/**
	 * Returns false here; onResume passes this value as the last argument of every reader view it
	 * constructs.
	 */
	boolean isLandscape() {
		return false;
	}

	/**
	 * リーダに渡すための初期化処理。 呼び出し元のActiviyから書くプロパティを取得し、メンバ変数へ保存する。
	 *
	 * @param savedInstanceState
	 *            保管されているインスタンスデータ。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags and requestWindowFeature are set here, before onResume calls
		// setContentView, because Android refuses requestWindowFeature once content has been
		// added.
		final SharedPreferences settings = super.preferences;
		boolean isFullScreen = settings.getBoolean("fullScreen", false);
		// ステータスバーを表示しない
		if (isFullScreen) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		boolean isKeepScreen = settings.getBoolean("keep_screen", false);
		if (isKeepScreen) {
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// タイトルバーを表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		launchIntent = getIntent();
		findOnTap = settings.getBoolean("findOnTap", true);
		Bundle extras = launchIntent.getExtras();
		// Defaults used when the extras leave these out: page 0, and -1 for both line and index.
		startPage = 0;
		textLine = -1;
		textIndex = -1;
		DebugLog.debug();
		if (isNowReading()) {
			finish();
		}

		if (extras != null) {
			fileName = extras.getString("file");
			zipFileName = extras.getString("zipfile");
			zipEntryName = extras.getString("zipentry");
			horizontal = extras.getBoolean("horizontal");
			// A book is accepted when a plain file name is given, or when both the ZIP file and
			// entry names are. For example, zipfile without zipentry ends the activity with result
			// -900. setNowReading runs only for an accepted book.
			if (fileName != null || (zipFileName != null && zipEntryName != null)) {
				textEncoding = extras.getString("text_encode");
				startPage = extras.getInt("fileStartPage", 0);
				textLine = extras.getInt("text_line", -1);
				textIndex = extras.getInt("text_index", -1);
				setNowReading();
			} else {
				finishWithResult(launchIntent);
			}
		} else {
			DebugLog.debug();
			finishWithResult(launchIntent);
		}
	}

	/**
	 * Both save and restore do nothing. Reading state survives a pause only through savedPages and
	 * the related fields.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// 状態は復元しない
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 状態は保存しない
	}

	/**
	 * サスペンド復帰時の処理。リーダを生成して表示する。
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DebugLog.trace();
		// リーダ本体初期化
		if (fileName == null) {
			// With no plain file name, the book is the ZIP entry. When both kinds of name were
			// given, fileName wins and the else branch opens the plain file.
			File zip = new File(zipFileName);
			if (FileUtils.isReadable(zip)) {
				ZipArchive zipArchive = null;
				try {
					// Entry names are read as MS932. A missing entry finishes with result -900,
					// and the finally block closes the archive on every path, including that early
					// return and an IOException.
					zipArchive = new ZipArchive(zipFileName, "MS932");
					if (zipArchive.getEntry(zipEntryName) == null) {
						finishWithResult(launchIntent);
						return;
					}
					// A CRC mismatch only shows a toast; the reader is still built from the entry.
					if (!FileUtils.verifyEntryCrc(zipArchive, zipEntryName)) {
						DebugLog.debug();
						ToastHelper.makeText(this, "CRC Error",
								Toast.LENGTH_SHORT).show();
					}
					if (horizontal) {
						readerView = new VerticalTextView(this, zipFileName,
								zipEntryName, startPage, textLine, textIndex,
								textEncoding,isLandscape());
					} else {
						readerView = new BookReaderView(this, zipFileName,
								zipEntryName, startPage, textLine, textIndex,
								textEncoding,isLandscape());
					}
				} catch (IOException e) {
					finishWithResult(launchIntent);
					return;
				} finally {
					ZipArchive.closeQuietly(zipArchive);
				}
			} else {
				finishWithResult(launchIntent);
				return;
			}
		} else {
			File file = new File(fileName);
			if (FileUtils.isReadable(file)) {
				if (horizontal) {
					readerView = new VerticalTextView(this, file, startPage,
							textLine, textIndex, textEncoding,isLandscape());
				} else {
					readerView = new BookReaderView(this, file, startPage,
							textLine, textIndex, textEncoding,isLandscape());
				}
			} else {
				finishWithResult(launchIntent);
				return;
			}
		}
		// A stored default brightness in the range 0 to 1 is written into the window attributes.
		// The -1 fallback means no default is stored, and the attributes are left as they are.
		final SharedPreferences settings = super.preferences;
		// 設定初期化
		float defBright = settings.getFloat("pref_def_bright", -1.0F);
		if (defBright >= 0.0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = defBright; // 設定値は0-1の間（大きいほど明るい）
		}
		if (readerView != null) {
			// savedPages is non-null only after a pause that kept resumable state. The saved
			// position, chapters, rubies and title go into the newly built view.
			if (savedPages != null) {
				DebugLog.trace();
				readerView.pages = savedPages;
				readerView.pagesLoaded = true;
				readerView.textLine = textLine;
				readerView.textIndex = textIndex;
				readerView.pageIndex = startPage;
				readerView.chapterTitles = chapterTitles;
				readerView.chapterPages = chapterPages;
				readerView.rubyTargets = rubies;
				readerView.bookTitle = savedTitle;
			}
			setContentView(readerView);
		} else {
			DebugLog.trace();
			finish();
		}
	}

	/**
	 * 処理を中断してActivityを終了する時のデータ引継ぎ用メソッド。
	 *
	 */
	private void finishWithResult(Intent launchIntent) {
		// Every abandoned open reports result code -900, with the launch intent as the data.
		setResult(-900, launchIntent);
		finish();
	}

	@Override
	protected void onStop() {
		DebugLog.trace();
		super.onStop();
	}

	/**
	 * サスペンド時の処理。
	 *
	 */
	@Override
	protected void onPause() {
		DebugLog.trace();
		super.onPause();
		// When finishing, the reader view is released for good. If no view was ever built, the
		// reading position in ReadingPrefs is cleared instead. In both cases the now-reading mark
		// is removed.
		if (isFinishing()) {
			DebugLog.trace();
			if (readerView != null) {
				readerView.release();
				readerView = null;
			} else {
				ReadingPrefs.clearReadingPosition(this);
			}
			clearNowReading();
		} else {
			DebugLog.trace();
			// The activity is not finishing, so the reader is paused. Its state is then either
			// copied for the next onResume or dropped together with the activity.
			if (readerView != null) {
				DebugLog.trace();
				readerView.pause();
			}
			if (readerView.pagesLoaded
					&& preferences.getBoolean("try_to_resume", true)) {
				// 中断状態を残す設定の場合のみ、Activityを閉じずに中断状態を残す
				DebugLog.trace();
				// These copies are exactly what onResume writes back into the new view; for
				// example, pageIndex is saved as startPage and restored as pageIndex.
				savedPages = readerView.pages;
				startPage = readerView.pageIndex;
				textLine = readerView.textLine;
				textIndex = readerView.textIndex;
				chapterTitles = readerView.chapterTitles;
				chapterPages = readerView.chapterPages;
				rubies = readerView.rubyTargets;
				savedTitle = readerView.bookTitle;
			} else {
				DebugLog.trace();
				savedPages = null;
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		DebugLog.trace();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.trace();
	}

	@Override
	protected void onDestroy() {
		clearNowReading();
		super.onDestroy();
		DebugLog.trace();
	}

	/**
	 * 操作メニュー生成。
	 *
	 * @param menu
	 * @return trueを返す。
	 *
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0, 1 and 2 must match the switch in onOptionsItemSelected. Id 1 is added only
		// when findOnTap is false.
		menu.add(0, 0, 0, R.string.reading_menu_bright).setIcon(
				android.R.drawable.ic_menu_preferences);
		// 単語検索あり/なしで、オプションメニューの内容を変える
		if (!findOnTap) {
			menu.add(0, 1, 0, R.string.menuBtnWord).setIcon(
					android.R.drawable.ic_menu_search);
		}
		menu.add(0, 2, 0, R.string.menuMemo).setIcon(
				android.R.drawable.ic_menu_help);
		return true;
	}

	/**
	 * メニュー選択時の処理。
	 *
	 * @param item
	 *            選択されたメニューアイテム
	 * @return trueを返す。
	 *
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// 各メニュー選択時の処理
		switch (item.getItemId()) {
		case 0:
			showBrightnessDialog();
			break;
		case 1:
			// 単語検索のダイアログをだす。
			if (readerView != null) {
				readerView.showWordSearch(0, 0, true);
			}
			break;
		case 2:
			showMemoDialog();
			break;
		default:
			// Any id other than 0, 1 or 2 throws, so a new menu item needs a case here as well.
			throw new IllegalStateException("Illegal Option menu");
		}
		return true;
	}

	public final void showMemoDialog() {
		final AlertDialog.Builder memoDialogBuilder = new AlertDialog.Builder(
				ReadingActivity.this);
		// Activity内でダイアログを生成
		memoDialogBuilder.setTitle(getText(R.string.menuMemo));
		// The message sits in a vertical LinearLayout inside a ScrollView, so a long memo text can
		// scroll within the dialog.
		final ScrollView svw = new ScrollView(this);
		svw.setVerticalScrollBarEnabled(true);
		final LinearLayout ly = new LinearLayout(this);
		ly.setVerticalScrollBarEnabled(true);
		ly.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ly.setOrientation(LinearLayout.VERTICAL);
		final TextView mt = new TextView(this); // memoTitle
		mt.setText(getText(R.string.memoMessage));
		ly.addView(mt);
		svw.addView(ly);

		svw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		memoDialogBuilder.setView(svw);
		// The OK button has no listener; an AlertDialog button dismisses the dialog by default.
		memoDialogBuilder.setNegativeButton(getText(R.string.memoBtnOK),
				null);
		memoDialogBuilder.show();
	}

	/**
	 * ダイアログの生成。setViewを使用してレイアウトをセットし、レイアウト内のオブジェクトのlistener登録を行う。
	 *
	 */
	public final void showBrightnessDialog() {
		if (inflater == null) {
			inflater = LayoutInflater.from(this);
		}
		final View seekDlg = inflater.inflate(R.layout.brightness, null);
		final SeekBar seekBright = (SeekBar) seekDlg
				.findViewById(R.id.seekBright);
		// The bar runs from 0 to 18 and is set from window brightness b as 20 * b - 2. For
		// example, b = 0.5 gives 8 and b = 1.0 gives 18.
		seekBright.setMax(18);
		// 変化前の明るさにより処理分け
		float windowBright = getWindow().getAttributes().screenBrightness;
		final SharedPreferences settings = super.preferences;
		final float defBright = settings.getFloat("pref_def_bright", -1.0F);
		DebugLog.trace();
		// A negative window brightness means the window follows the system setting. That setting
		// (0 to 255) is scaled to the range 0 to 1; for example, 255 gives 1.0 and progress 18.
		if (windowBright < 0) {
			windowBright = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0f;
			DebugLog.trace();
		}
		final int DIV_TIMES = 20;
		if (windowBright > 0) {
			seekBright.setProgress((int) (DIV_TIMES * windowBright) - 2);
		} else if (windowBright == 0) {
			seekBright.setProgress(0);
		}
		if (windowBright < 0) {
			savedBrightness = windowBright;
			seekBright.setProgress(0);
		}
		final CheckBox saveDef = (CheckBox) seekDlg
				.findViewById(R.id.chkDefBright);
		saveDef.setChecked(defBright >= 0.0);

		// The slider, the two step buttons, and the OK and cancel buttons each get their own
		// listener bound to this activity. OK and cancel also receive the checkbox.
		seekBright
				.setOnSeekBarChangeListener(new ReadingBrightnessSeekListener(this));
		final Button btnPrev = (Button) seekDlg.findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(new DecrementProgressListener(this, seekBright));
		final Button btnNext = (Button) seekDlg.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new IncrementProgressListener(this, seekBright));

		final AlertDialog seekAdg = new AlertDialog.Builder(this)
				.setTitle(R.string.bright_title).setView(seekDlg)
				.setPositiveButton(R.string.bright_ok,
						new SaveReadingBrightnessListener(this, saveDef))
				.setNegativeButton(R.string.bright_cancel,
						new ResetReadingBrightnessListener(this, saveDef)).create();
		seekAdg.show();
	}
}
