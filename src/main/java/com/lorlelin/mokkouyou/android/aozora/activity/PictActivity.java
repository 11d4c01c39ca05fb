/*
 * Displays the images in a directory or in an archive file, page by page. onCreate reads the path,
 * fit mode, start line, reading direction and even/odd page strategies from the launching intent,
 * and finishes with result -910 if they are missing. Each onResume builds a new FileBrowser, or a
 * PageView when "useSurfaceView" is off, and sets it as the content view. onPause saves the
 * FileBrowser state into the saved* fields so the next onResume can restore it; if it cannot
 * resume, it finishes instead. The options menu opens brightness and page-position dialogs whose
 * listeners are given this activity.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.FileUtils;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;
import com.lorlelin.mokkouyou.android.aozora.view.FileBrowser;
import com.lorlelin.mokkouyou.android.aozora.view.PageController;
import com.lorlelin.mokkouyou.android.aozora.view.PageView;
import com.lorlelin.mokkouyou.android.aozora.view.ReadingPosition;

import java.io.File;
import java.util.List;

/**
 * 画像ビューワー
 */
public class PictActivity extends BaseAdActivity {

    /**
     * Archive opened when the path is a file rather than a directory. It is closed when finishing
     * in onPause, in onDestroy, when view creation fails, and before onResume opens it again.
     */
    public ZipArchive archive = null;

    /**
     * filePath 表示するファイルまたはディレクトリのパス <br>
     */
    String filePath;

    /**
     * Read from the "right2left" extra and passed only to the FileBrowser constructors.
     */
    boolean rightToLeft = false;

    /**
     * Page list copied from a loaded FileBrowser in onPause; when it is non-null, onResume writes
     * it and the saved* fields below back onto the new view.
     */
    protected List savedPages;

    /**
     * Like the fields below, this only matters while savedPages is non-null.
     */
    public int savedPage = 0;

    /**
     * Holds the static ReadingPosition.offset, which is restored by casting to int, so 12.0f comes
     * back as 12.
     */
    public float savedZoom = 0.0f;

    public float savedOffset = 0.0f;

    /**
     * Mirrors the static ReadingPosition.enabled flag, the "no scroll (all pages)" lock.
     */
    public boolean savedLocked = true;

    public boolean savedFitToScreen;

    /**
     * From the "fitMode" extra; Bundle.getInt gives 0 when the extra is absent.
     */
    int fitMode;

    /**
     * From the "fileLine" extra and passed to both view types as their starting point.
     */
    int fileLine;

    /**
     * Starts at -1 and is written only by showBrightnessDialog, when the brightness it finds is
     * still negative.
     */
    float savedBrightness = -1.0f;

    /**
     * Created on the first brightness dialog and reused by later ones.
     */
    LayoutInflater inflater = null;

    /**
     * Page position mode: 0 is right, 1 is left and 2 is position, matching the radio listeners.
     * For a FileBrowser it is reloaded from the page strategy each time the dialog opens;
     * otherwise it keeps its last value.
     */
    int radioChoice = 0;

    /**
     * Parsed from the "strategyEven" and "strategyOdd" extras and handed to FileBrowser.
     */
    public ReadingPosition evenStrategy;

    public ReadingPosition oddStrategy;

    /**
     * The view built in onResume. Several methods cast it to PageController, so anything assigned
     * here must implement that interface.
     */
    View currentView;

    /**
     * The reverse flag of the strategy for the current page's parity, shown in the position
     * dialog's second checkbox.
     */
    boolean parityOnly;

    /**
     * Kept so the failure paths can return the original request as result data.
     */
    private Intent launchIntent;

    /**
     * サブクラスでオーバーライド
     */
    boolean isLandscape() {
        // Portrait by default. The value goes to both view constructors and, together with
        // "useMihiraki" and "useSurfaceView", adds the direction menu item.
        return false;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ステータスバーを非表示
        if (preferences
                .getBoolean("fullScreen", false)) {
            getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 「画面をON状態に保つ」の設定値を反映
        if (preferences.getBoolean(
                "keep_screen", false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // タイトル表示を非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // If the extras are missing, or the path inside them is, the activity finishes through
        // finishWithIntent.
        launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();

        if (extras != null) {
            filePath = extras
                    .getString("fileDir");

            fitMode = extras
                    .getInt("fitMode");

            fileLine = extras
                    .getInt("fileLine");

            rightToLeft = extras
                    .getBoolean("right2left");

            evenStrategy = ReadingPosition.parse(extras
                    .getString("strategyEven"));
            oddStrategy = ReadingPosition.parse(extras
                    .getString("strategyOdd"));

            if (null == filePath) {
                finishWithIntent(launchIntent);
            } else {
                // 末尾の区切り文字を除く
                if (filePath.endsWith(File.separator)) {
                    // Only one trailing separator is removed, so "/sdcard/book/" becomes
                    // "/sdcard/book".
                    filePath = filePath.substring(0, filePath.length()
                            - File.separator.length());
                }
                // finish() only marks the activity to close, so the code below still runs and
                // setNowReading and setResult happen anyway.
                if (isNowReading()) {
                    finish();
                }
                if (null != filePath) {
                    setNowReading();
                    // finish() hands the result over, so it is set here and not in onPause.
                    setResult(RESULT_OK);
                } else {
                    DebugLog.logMissingPath();
                    finishWithIntent(launchIntent);
                }
            }
        } else {
            finishWithIntent(launchIntent);
        }
    }

    /**
     * Finishes with result code -910, returning the launching intent as the result data.
     */
    private void finishWithIntent(Intent myIntent) {
        setResult(-910, myIntent);
        finish();
    }

    @Override
    protected void onStop() {
        DebugLog.logTrace();
        super.onStop();
    }

    /**
     * When finishing, the archive and view are released; if no view was ever built, the stored
     * reading position is cleared instead. Otherwise the view saves its position, and the activity
     * stays alive only when a loaded FileBrowser exists and "try_to_resume" (default true) is set.
     * A PageView therefore always finishes on pause.
     */
    @Override
    protected void onPause() {
        DebugLog.logTrace();
        super.onPause();
        // When finishing, the archive and view are released.
        if (isFinishing()) {
            ZipArchive.closeQuietly(archive);
            if (null != currentView) {
                ((PageController) currentView).release();
                currentView = null;
            } else {
                ReadingPrefs.clearReadingPosition(this);
            }
        } else {
            // The position is saved for both view types before deciding whether the state can be
            // kept.
            if (null != currentView) {
                DebugLog.logTrace();
                ((PageController) currentView).savePosition();
            }
            if (currentView instanceof FileBrowser) {
                FileBrowser browser = ((FileBrowser) currentView);
                if (browser.loaded && preferences.getBoolean(
                        "try_to_resume", true)) {
                    savedPages = browser.pagePaths;
                    savedPage = browser.pageIndex;
                    savedFitToScreen = browser.fitToScreen;
                    savedZoom = ReadingPosition.offset;
                    savedOffset = browser.dragOffsetX;
                    savedLocked = ReadingPosition.enabled;
                    return;
                }
            }
            // Clearing the snapshot keeps a later onResume from restoring stale pages.
            savedPages = null;
            finish();
        }
    }

    @Override
    protected void onResume() {
        // A new view is built every time, so the state saved in onPause is copied onto it below.
        super.onResume();
        DebugLog.logTrace();

        {
            File file = new File(filePath);

            if (file.isDirectory()) {
                // An unreadable directory or file ends the activity with the -910 result.
                if (!FileUtils.isReadable(file)) {
                    finishWithIntent(launchIntent);
                    return;
                }

                // "bottomPaging" is passed to either view type as its key/touch paging option.
                boolean useKeyTouch = preferences
                        .getBoolean("bottomPaging", false);
                if (preferences.getBoolean(
                        "useSurfaceView", true)) {
                    currentView = new FileBrowser(this, file,
                            fileLine, isLandscape(), fitMode,
                            useKeyTouch, rightToLeft, evenStrategy, oddStrategy);
                } else {
                    // Tells the user the old image viewer will be removed in a later version.
                    ToastHelper.makeText(this, "次回バージョンアップ以降で古い画像Viewerは削除されます。新しい画像Viewerでの不具合がある場合、サイトなどで報告お願いします。", Toast.LENGTH_SHORT).show();
                    currentView = new PageView(this, file,
                            fileLine, isLandscape(), fitMode, useKeyTouch);
                }
            } else {
                if (!FileUtils.isReadable(file)) {
                    finishWithIntent(launchIntent);
                    return;
                }

                try {
                    // The archive is opened with the MS932 charset. One still open from before a
                    // pause is closed first.
                    ZipArchive.closeQuietly(archive);
                    archive = new ZipArchive(file,
                            "MS932");
                    boolean useKeyTouch = preferences
                            .getBoolean("bottomPaging", false);
                    if (preferences.getBoolean(
                            "useSurfaceView", true)) {
                        currentView = new FileBrowser(this, file,
                                fileLine, isLandscape(), fitMode,
                                useKeyTouch, archive, rightToLeft, evenStrategy, oddStrategy);
                    } else {
                        ToastHelper.makeText(this, "次回バージョンアップ以降で古い画像Viewerは削除されます。新しい画像Viewerでの不具合がある場合、サイトなどで報告お願いします。", Toast.LENGTH_SHORT).show();
                        currentView = new PageView(this, file,
                                fileLine, isLandscape(), fitMode, useKeyTouch, archive);
                    }
                } catch (Exception e) {
                    DebugLog.logError();
                    // On any failure the archive is closed; if no view was built, the block below
                    // then finishes the activity.
                    ZipArchive.closeQuietly(archive);
                }
            }
        }

        // デフォルト輝度を設定
        float defBright = preferences.getFloat("pref_def_bright",
                -1.0f);
        // A stored default of -1 or any negative value leaves the window's brightness alone, so
        // the system level applies.
        if (defBright >= 0) {
            getWindow().getAttributes().screenBrightness = defBright;
        }

        if (currentView != null) {
            setContentView(currentView);

            // Only a FileBrowser is restored. For example, pausing on page 5 with offset 12.7
            // restores pageIndex 5 and sets ReadingPosition.offset to 12.
            if (savedPages != null && currentView instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) currentView;
                browser.pagePaths = savedPages;
                browser.loaded = true;
                browser.pageIndex = savedPage;
                browser.fitToScreen = savedFitToScreen;
                ReadingPosition.offset = (int) savedZoom;
                browser.dragOffsetX = savedOffset;
                ReadingPosition.enabled = savedLocked;
            }
        } else {
            DebugLog.logTrace();
            ZipArchive.closeQuietly(archive);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with setNowReading in onCreate so the path is no longer reported as being read.
        clearNowReading();
        ZipArchive.closeQuietly(archive);

        super.onDestroy();
        DebugLog.logTrace();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0,
                R.string.reading_menu_bright).setIcon(
                android.R.drawable.ic_menu_preferences);
        // Item 3 is added only when "useSurfaceView" is on, so onResume will have built a
        // FileBrowser, which case 3 below casts to.
        if (this.isLandscape()
                && preferences.getBoolean(
                "useMihiraki", false)
                && preferences.getBoolean(
                "useSurfaceView", true)) {
            menu.add(0, 1, 1,
                    R.string.image_menu_ping).setIcon(R.drawable.ping);
            menu.add(0, 2, 2,
                    R.string.reading_menu_zoom).setIcon(
                    android.R.drawable.ic_menu_zoom);
            menu.add(0, 3, 3,
                    R.string.image_menu_l2r).setIcon(
                    android.R.drawable.ic_menu_directions);
        } else {
            menu.add(0, 1, 1,
                    R.string.image_menu_ping).setIcon(R.drawable.ping);
            menu.add(0, 2, 2,
                    R.string.reading_menu_zoom).setIcon(
                    android.R.drawable.ic_menu_zoom);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 0 to 3 match the ones added in onCreateOptionsMenu; any other id throws.
        switch (item.getItemId()) {
            case 0:
                showBrightnessDialog();
                break;
            case 1:

                // A PageView has no per-page position strategies, so it gets a warning instead of
                // the dialog.
                if (currentView instanceof PageView) {
                    ToastHelper.makeText(this,
                            R.string.warning_cannot_use_position,
                            Toast.LENGTH_LONG).show();
                } else {
                    showPositionDialog();
                }
                break;
            case 2:
                ((PageController) currentView).toggleMenu();
                break;
            case 3:
                ((FileBrowser) currentView).toggleDirection();
                break;
            default:
                throw new IllegalStateException("Illegal Option menu");
        }
        return true;
    }

    /**
     * ページ表示位置の設定ダイアログを表示
     */
    public final void showPositionDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Parity decides which strategy is edited: page index 4 edits evenPage, index 5 edits
        // oddPage.
        boolean isEven = ((PageController) currentView).getPageIndex() % 2 == 0;

        RadioGroup group = new RadioGroup(this);
        group.setOrientation(RadioGroup.VERTICAL);
        RadioButton radioLeft = new RadioButton(this);
        radioLeft.setText(R.string.image_menu_ping_r_left);
        // Listener names follow the mode each button sets: radioRight sets 0, radioLeft sets 1,
        // radioPosition sets 2.
        radioLeft.setOnCheckedChangeListener(new PictPageModeOneListener(this));

        RadioButton radioRight = new RadioButton(this);
        radioRight.setText(R.string.image_menu_ping_r_right);
        radioRight.setOnCheckedChangeListener(new PictPageModeZeroListener(this));

        RadioButton radioPosition = new RadioButton(this);
        radioPosition.setText(R.string.image_menu_ping_r_position);
        radioPosition.setOnCheckedChangeListener(new PictPageModeTwoListener(this));

        group.addView(radioRight);
        group.addView(radioLeft);
        group.addView(radioPosition);
        layout.addView(group);

        // Reset each time, so a PageView dialog never carries over a parity value from an earlier
        // FileBrowser.
        parityOnly = false;
        if (currentView instanceof FileBrowser) {
            CheckBox fix = new CheckBox(this);
            fix.setText("スクロール無効(全頁)");
            fix.setOnCheckedChangeListener(new ViewSettingToggleListener(this));
            // The listener is attached before setChecked, so setting the initial state can already
            // invoke it.
            fix.setChecked(ReadingPosition.enabled);
            layout.addView(fix);

            CheckBox checkToAllPageView = new CheckBox(this);
            if (isEven) {
                checkToAllPageView.setText("奇数ページにのみ適応");
                parityOnly = ((FileBrowser) currentView).evenPage.reverse;
            } else {
                checkToAllPageView.setText("偶数ページにのみ適応");
                parityOnly = ((FileBrowser) currentView).oddPage.reverse;
            }
            // Here the listener is attached after setChecked, so the initial state does not invoke
            // it.
            checkToAllPageView.setChecked(parityOnly);
            checkToAllPageView.setOnCheckedChangeListener(new PictFlagListener(this));
            layout.addView(checkToAllPageView);

            if (isEven) {
                radioChoice = ((FileBrowser) currentView).evenPage.mode;
            } else {
                radioChoice = ((FileBrowser) currentView).oddPage.mode;
            }

            // The radio listeners are already attached, so checking the initial button invokes the
            // matching mode listener.
            switch (radioChoice) {
                case 0:
                    radioRight.setChecked(true);
                    break;
                case 1:
                    radioLeft.setChecked(true);
                    break;
                case 2:
                    radioPosition.setChecked(true);
                    break;
                default:
                    break;
            }
        } else {
            // Without a FileBrowser, the last choice made in an earlier dialog is shown again.
            switch (radioChoice) {
                case 0:
                    radioRight.setChecked(true);
                    break;
                case 1:
                    radioLeft.setChecked(true);
                    break;
                case 2:
                    radioPosition.setChecked(true);
                    break;
                default:
                    break;

            }
        }

        // The chosen settings are applied only when the user confirms with the positive button.
        new AlertDialog.Builder(this)
                .setTitle(R.string.image_menu_ping_title)
                .setView(layout)
                .setPositiveButton(R.string.bright_ok, new ApplyPictSettingsListener(this))
                .create().show();
    }

    /**
     * 輝度設定ダイアログを表示
     */
    public final void showBrightnessDialog() {

        // The inflater is created lazily and kept in the field for later dialogs.
        if (null == inflater) {
            inflater = LayoutInflater.from(this);
        }
        {
            View view = inflater.inflate(R.layout.brightness, null);

            final SeekBar seekBright = (SeekBar) view
                    .findViewById(R.id.seekBright);
            // Progress runs from 0 to 18 and maps to brightness as 20 times the brightness minus
            // 2, so 1.0 gives 18 and 0.5 gives 8.
            seekBright.setMax(18);
            float curBright = getWindow().getAttributes().screenBrightness;
            float defBright = preferences.getFloat("pref_def_bright",
                    -1.0f);

            DebugLog.logTrace();
            // A negative window brightness means the window has no override, so the system setting
            // (0 to 255) is read and scaled: 128 becomes 0.502, which gives progress 8.
            if (curBright < 0) {
                // デフォルトbright(defaultは-1)
                curBright = Settings.System.getInt(
                        getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 0) / 255.0f;
                DebugLog.logTrace();
            }

            if (curBright > 0.0f) {
                seekBright.setProgress((int) (20 * curBright) - 2);
            } else if (curBright == 0) {
                seekBright.setProgress(0);
            }
            if (curBright < 0) {
                savedBrightness = curBright;
                seekBright.setProgress(0);
            }
            final CheckBox checkBright = (CheckBox) view
                    .findViewById(R.id.chkDefBright);
            // Checked when a default brightness has been stored, that is, when the stored value is
            // 0 or more.
            checkBright.setChecked(defBright >= 0);

            seekBright.setOnSeekBarChangeListener(new BrightnessSeekListener(this));

            Button btnPrev = (Button) view.findViewById(R.id.btnPrev);
            // The Prev and Next buttons step the same SeekBar that the seek listener watches.
            btnPrev.setOnClickListener(new SeekDecrementListener(this, seekBright));

            Button btnNext = (Button) view.findViewById(R.id.btnNext);
            btnNext.setOnClickListener(new SeekIncrementListener(this, seekBright));

            // OK saves and Cancel resets, and both listeners read the default checkbox.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.bright_title).setView(view)
                    .setPositiveButton(R.string.bright_ok, new SaveBrightnessListener(this, checkBright))
                    .setNegativeButton(R.string.bright_cancel, new ResetBrightnessListener(this, checkBright))
                    .create().show();
        }
    }

}
