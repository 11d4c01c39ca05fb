/*
 * Presents a file browser over internal storage, the SD card, the entries of a ZIP archive, or a
 * list of favourite folders, and starts reader activities for the file the user picks.
 * showDirectory is the central routine: onResume calls it with currentDir and currentZipFile, and
 * it fills the ListView with a FileListAdapter, attaches the item listeners and saves the mode and
 * directory through ReadingPrefs so the next onCreate can restore them. The mode flags
 * internalMode, favListMode and useFavAsList are shared state changed by onCreate,
 * onActivityResult, the toolbar buttons and showDirectory itself. Files open through openFile,
 * which may first look up a bookmark row in the shiori content provider and offer to resume from
 * it, then startViewer builds a text or picture intent. Static helpers take the activity as a
 * parameter so the separate listener classes can call into it.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileListAdapter;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.CrashReporter;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.FileUtils;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.provider.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

/**
 * Relies on the inherited preferences, getSdDirectory, createReadingIntent, createPictIntent,
 * showAd and refreshAd; every setting read below comes from that preferences object.
 */
public class FileListActivity extends SettingBaseActivity {
    
    /**
     * Static, so it survives across instances of this activity; onCreate fills it from getFilesDir
     * only when it is still null.
     */
    static File rootDir;
    FileListAdapter adapter;
    AlertDialog listDialog;
    AlertDialog alertDialog;
    /**
     * The directory being listed. When currentZipFile is non-null the list shows that archive's
     * entries instead, and currentDir holds the folder containing it. showDirectory sets both, and
     * onResume passes them back in.
     */
    File currentDir;
    File currentZipFile;
    /**
     * These dialogs and tasks are all dismissed or cancelled in onPause, so none remain tied to
     * this activity while it is paused.
     */
    ProgressDialog progressDialog;
    ProgressDialog loadingDialog;
    DeleteFileTask deleteTask;
    UnzipTask unzipTask;
    
    /** 変数。内部ストレージモードの場合にtrue */
    boolean internalMode = true;
    
    /** 変数。お気に入り一覧中の場合にtrue */
    boolean favListMode = false;
    
    /** 設定.お気に入りを一覧として表示するか */
    boolean useFavAsList = true;
    
    /** 戻るキーを2回押して終了 */
    boolean exitPending = false;
    
    /**
     * Captured by openImageFile just before a viewer starts. showDirectory applies them only when
     * restoreScroll is set, which onActivityResult does for results from the text viewer (code 0)
     * and the picture viewer (code 2). After use they are reset to 0.
     */
    int scrollPosition = 0;
    int scrollOffset = 0;
    boolean restoreScroll = false;
    
    /** 設定.一覧を小さく表示するか */
    boolean smallListing = false;
    
    /**
     * When true, the first back press finishes the activity at once, with no toast and no second
     * press needed.
     */
    boolean confirmBack = false;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated before calling super, so this menu's items come ahead of any the superclass
        // adds.
        getMenuInflater().inflate(R.menu.file_list_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, the default branch included, whatever super reports.
        switch (item.getItemId()) {
        
        case R.id.menu_sort: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(R.array.sort, new FileSortClickListener(this));
            // The previous list dialog is dismissed before the new one is assigned, so two sort
            // dialogs never stack.
            listDialog = DialogUtil.dismissAlertDialog(listDialog);
            listDialog = builder.create();
            listDialog.show();
            break;
        }
        case R.id.menu_add_dir: {
            // Registration is refused while the internal root is shown or the favourites list is
            // on screen. Otherwise the current directory's absolute path is passed as ext_dir
            // under request code 11.
            if (internalMode) {
                ToastHelper.makeText(this, "本体は登録できません", Toast.LENGTH_LONG).show();
            } else if (favListMode) {
                ToastHelper.makeText(this, "お気入り一覧中は登録できません", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, FavDirListActivity.class);
                intent.putExtra("ext_dir", currentDir.getAbsolutePath());
                startActivityForResult(intent, 11);
            }
            break;
        }
        case R.id.menu_edit_dir:
            // Started without the ext_dir extra, under the same request code 11.
            startActivityForResult(new Intent(this, FavDirListActivity.class), 11);
            break;
        
        case R.id.menu_search_file:
            onSearchRequested();
            break;
        
        default:
            super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key is handled here, and only on ACTION_DOWN, but its key-up is consumed
        // too by the final return true. The first press shows a toast and arms exitPending; a
        // second press finishes. showDirectory and onResume clear exitPending, so navigating or
        // returning disarms it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (confirmBack) {
                    finish();
                    return false;
                } else if (exitPending) {
                    finish();
                    return false;
                } else {
                    ToastHelper.makeText(this, R.string.toast_finish, Toast.LENGTH_SHORT).show();
                    exitPending = true;
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ハンドラの設定
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        
        if (preferences.getBoolean("fullScreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        setTitle(R.string.title_file_list);
        setContentView(R.layout.file_list);
        
        showAd();
        
        // Only the first instance sets this; later instances reuse the static value.
        if (rootDir == null) {
            rootDir = getFilesDir();
        }
        
        // A stored path takes priority. Without one, the start directory depends on the stored
        // list mode.
        String currentDirPath = preferences.getString("fileList.Dir", null);
        if (currentDirPath != null) {
            currentDir = new File(currentDirPath);
        }
        if (currentDir == null) {
            // This runs before internalMode is set below, so the stored mode is read here.
            currentDir = (ReadingPrefs.getFileListModes(preferences) == 1) ? rootDir : getSdDirectory();
        }
        
        // モード設定
        int mode = ReadingPrefs.getFileListModes(preferences);
        // Mode values used here: 1 is internal storage, 3 opens the bookmark list at the end of
        // onCreate, and 4 turns on the favourites list, but only when use_fav_as_list is set.
        internalMode = (mode == 1);
        useFavAsList = preferences.getBoolean("use_fav_as_list", false);
        if (ReadingPrefs.getFileListModes(preferences) == 4) favListMode = useFavAsList;

        // Two sets of button ids are bound. Each bind method skips a null view, so a layout may
        // lack either set.
        bindShioriButton((ImageButton) findViewById(R.id.btnShiori));
        bindSdButton((ImageButton) findViewById(R.id.btnSd));
        bindFavButton((ImageButton) findViewById(R.id.btnFav));
        bindContinueButton((ImageButton) findViewById(R.id.btnContinue));
        bindFlashButton((ImageButton) findViewById(R.id.btnFlash));

        bindShioriButton((ImageButton) findViewById(R.id.btnShiori2));
        bindSdButton((ImageButton) findViewById(R.id.btnSd2));
        bindFavButton((ImageButton) findViewById(R.id.btnFav2));
        bindContinueButton((ImageButton) findViewById(R.id.btnContinue2));
        bindFlashButton((ImageButton) findViewById(R.id.btnFlash2));

        // ファイルパスがあれば開く
        Intent intent = getIntent();
        if (intent != null) {
            String intentFile = intent.getStringExtra("INTENT_FILE_PATH");
            // Each extra is removed once read, so later reads of the same intent do not act on it
            // again.
            intent.removeExtra("INTENT_FILE_PATH");
            
            int intentType = intent.getIntExtra("INTENT_TYPE", -1);
            Configuration config = getResources().getConfiguration();
            int baseOrientation = config.orientation;
            
            intent.removeExtra("INTENT_TYPE");
            
            if (intentFile != null) {
                File file = new File(intentFile);
                DebugLog.trace();
                // Type 2 just sets currentDir, which onResume then lists. Type 3 treats the path
                // as a ZIP, and openZipOnResume makes onResume list its parent with the archive
                // open. Types 0 and 1 open a text file, with the horizontal override off or on.
                // Type 4 opens an image directory, type 3 for startViewer. Any other type is
                // chosen by extension. Every handled case returns, skipping the auto-continue and
                // bookmark-list logic below.
                switch (intentType) {

                case 2:
                    currentDir = file;
                    return;
                case 3:
                    currentDir = file;
                    openZipOnResume = true;
                    return;
                case 0:
                    openFile(file, intentFile, false, baseOrientation, 1);
                    return;
                case 1:
                    openFile(file, intentFile, true, baseOrientation, 1);
                    return;
                case 4:
                    openFile(file, ReadingPrefs.withSeparator(intentFile), false, baseOrientation, 3);
                    return;
                default:
                    if (intentFile.toLowerCase().endsWith(".txt")) {
                        openFile(file, intentFile, false, baseOrientation, 1);
                        return;
                    } else if (intentFile.toLowerCase().endsWith(".zip")) {
                        // Sets currentDir and currentZipFile as well, so the onResume that follows
                        // lists the same archive again.
                        showDirectory(file.getParentFile(), file);
                        return;
                    } else {
                        // Falls through to the start-up choice below after the toast.
                        ToastHelper.makeText(this, "cannot open", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        
        // Only reached without a usable intent file. Request code 1 results from
        // ShioriListActivity are the 201 to 203 codes handled in onActivityResult.
        if (preferences.getBoolean("autoContinue", false)) {
            resumeLastReading(this);
        } else if (mode == 3) {
            Intent modeIntent = new Intent(this, ShioriListActivity.class);
            modeIntent.putExtra("mode", true);
            startActivityForResult(modeIntent, 1);
        } else {
            CrashReporter.showReportDialog(this);
        }
    }
    
    private void bindContinueButton(ImageButton contButton) {
    	// The five bind methods differ only in the listener class they attach; each does nothing
    	// when the button is absent from the layout.
    	if (contButton != null) contButton.setOnClickListener(new StartBrowseClickListener(this));
    }
    
    private void bindFavButton(ImageButton favButton) {
        if (favButton != null) favButton.setOnClickListener(new ReloadClickListener(this));
    }
    
    private void bindSdButton(ImageButton sdButton) {
        if (sdButton != null) sdButton.setOnClickListener(new ShowListClickListener(this));
    }
    
    private void bindFlashButton(ImageButton flashButton) {
        if (flashButton != null) flashButton.setOnClickListener(new ShowFolderClickListener(this));
    }
    
    private void bindShioriButton(ImageButton shioriButton) {
        if (shioriButton != null) shioriButton.setOnClickListener(new BookmarkOpenClickListener(this));
    }
    
    /**
     * Set only by onCreate for intent type 3 and cleared by the first onResume that uses it, so
     * the archive is opened once.
     */
    private boolean openZipOnResume = false;
    
    /**
     * 指定されたディレクトリの一覧を表示します
     * @param dir 対象ディレクトリ
     * @param zip 対象ZIPファイル。通常時はnull
     */
    final void showDirectory(File dir, File zip) {
        // Loops so that a ZIP that is unreadable or fails to open can be dropped and the enclosing
        // folder listed instead. Each retry sets zip to null, so the next pass cannot retry again.
        // For example, a broken archive in /sdcard/books shows the missing-file toast, then lists
        // /sdcard/books.
        while (true) {
            exitPending = false;
            
            // ディレクトリとZIPがnullかつお気に入り一覧中ならお気に入りモード
            boolean favMode = (dir == null && zip == null && favListMode);
            
            if (!favMode) {
                favListMode = false;
                // Outside favourites mode, a call with both arguments null falls back to the
                // internal root and switches to internal mode.
                if (dir == null && zip == null) {
                    // 本体のルートを表示
                    dir = rootDir;
                    internalMode = true;
                }
                
                // Returns before currentDir changes or listeners are attached, so the previous
                // listing stays on screen.
                if (!FileUtils.isReadable(dir)) {
                    ToastHelper.makeText(this, R.string.error_file_missing, Toast.LENGTH_SHORT).show();
                    DebugLog.warn();
                    return;
                }
                
                if (zip != null && !FileUtils.isReadable(zip)) {
                    ToastHelper.makeText(this, R.string.error_file_missing, Toast.LENGTH_SHORT).show();
                    DebugLog.warn();
                    zip = null;
                    continue;
                }
            }
            
            currentDir = dir;
            currentZipFile = zip;
            
            ListView list = (ListView)findViewById(R.id.FileListView);
            TextView path = (TextView)findViewById(R.id.TextPath);
            
            boolean isRoot = false;
            
            if (favMode) {
                isRoot = true;
            } else if (internalMode) {
                isRoot = dir.equals(rootDir);
            } else {
                isRoot = (dir.getParentFile() == null || !dir.getParentFile().canRead());
            }
            
            if (favMode) {
                path.setText("お気に入り");
                ArrayList favDirs = FavDirListActivity.getFavDirs(preferences);
                adapter = new FileListAdapter(this, smallListing, favDirs);
                list.setAdapter(adapter);
                break;
            } else if (currentZipFile == null) {
                path.setText(dir.getAbsolutePath());
                adapter = new FileListAdapter(this, dir, isRoot, smallListing);
                list.setAdapter(adapter);
                break;
            } else {
                path.setText(zip.getName());
                try {
                    // Opening the archive can throw IOException; the catch sets zip to null and
                    // loops to list the containing folder.
                    adapter = new FileListAdapter(this, dir, zip, smallListing);
                    list.setAdapter(adapter);
                } catch (IOException e) {
                    ToastHelper.makeText(this, R.string.error_file_missing, Toast.LENGTH_SHORT).show();
                    DebugLog.error();
                    zip = null;
                    continue;
                }
                break;
            }
        }
        
        ListView list = (ListView)findViewById(R.id.FileListView);
        list.requestFocus();
        // New listeners are attached after every successful listing; the early return above skips
        // this.
        list.setOnItemLongClickListener(new FileItemLongClickListener(this, this));
        list.setOnItemClickListener(new FileItemClickListener(this, this));
        
        if (restoreScroll) {
            // Position and offset are zeroed after use.
            list.setSelectionFromTop(scrollPosition, scrollOffset);
            scrollPosition = 0;
            scrollOffset = 0;
        }
        
        // These are the same numbers onCreate compares getFileListModes against: 1 means internal, 4
        // means the favourite list.
        if (favListMode) {
            ReadingPrefs.saveFileList(4, null, this);
        } else {
            ReadingPrefs.saveFileList((internalMode) ? 1 : 2, currentDir.getAbsolutePath(), this);
        }
    }
    
    static void openDirectory(FileListActivity activity, File file) {
        activity.showDirectory(file, null);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-read on every result so a setting changed in another activity takes effect before
        // onResume, which Android runs after this method.
        useFavAsList = preferences.getBoolean("use_fav_as_list", false);
        
        if (requestCode == 0) {
        	// A -900 result from the text viewer shows the missing-file toast and clears the
        	// stored reading position.
        	if (resultCode == -900) {
        		ToastHelper.makeText(this, R.string.error_file_missing, Toast.LENGTH_SHORT).show();
                ReadingPrefs.clearReadingPosition(this);
        	}
            //スクロール位置を復帰させる
            restoreScroll = true;
            refreshAd();
        } else if (requestCode == 2) {
        	// The same handling for a -910 result from the picture viewer (request code 2).
        	if (resultCode == -910) {
        		ToastHelper.makeText(this, R.string.error_file_missing, Toast.LENGTH_SHORT).show();
                ReadingPrefs.clearReadingPosition(this);
        	}
            //スクロール位置を復帰させる
            restoreScroll = true;
            refreshAd();
        } else if (requestCode == 1) {
            // These branches only set fields for onResume to list. For 203, showFavoriteDirs runs
            // at once, and it either shows a chooser dialog or sets favListMode for onResume.
            switch (resultCode) {
            case 201: {
                //本体
                internalMode = true;
                currentDir = rootDir;
                currentZipFile = null;
                favListMode = false;
                break;
            }
            case 202: {
                //SDカード
                internalMode = false;
                currentDir = getSdDirectory();
                // Readability is not checked here; showDirectory checks it when onResume lists the
                // folder.
                if (preferences.getBoolean("aoisora_root", false)) currentDir = new File(currentDir, "aoisora");
                currentZipFile = null;
                favListMode = false;
                break;
            }
            case 203: {
                //お気に入り一覧
                showFavoriteDirs();
                break;
            }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        exitPending = false;
        DebugLog.trace();

        //縦固定設定かつ、縦向きでない場合
        if (preferences.getBoolean("alwaysPortrait", false) && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        confirmBack = preferences.getBoolean("confirmBack", false);
        // Defaults to true here although the field starts false, so the setting as read in
        // onResume is what the adapter receives.
        smallListing = preferences.getBoolean("smallListing", true);
        
        showUpdateNotice();
        
        // The favourites list is shown again only while both flags hold. A pending ZIP from
        // onCreate comes next, and otherwise the last directory or archive is relisted.
        if (useFavAsList && favListMode) {
            showDirectory(null, null);
        } else if (openZipOnResume) {
            openZipOnResume = false;
            showDirectory(currentDir.getParentFile(), currentDir);
        } else {
            showDirectory(currentDir, currentZipFile);
        }
    }
    
    @Override
    protected void onPause() {
        // Each DialogUtil call returns the value to store, which replaces the old reference.
        progressDialog = DialogUtil.dismissProgressDialog(progressDialog);
        loadingDialog = DialogUtil.dismissProgressDialog(loadingDialog);
        listDialog = DialogUtil.dismissAlertDialog(listDialog);
        alertDialog = DialogUtil.dismissAlertDialog(alertDialog);

        // Running tasks are cancelled with interruption, and their references dropped.
        if (deleteTask != null && !deleteTask.isCancelled()) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        if (unzipTask != null && !unzipTask.isCancelled()) {
            unzipTask.cancel(true);
            unzipTask = null;
        }
        super.onPause();
    }
    
    /**
     * 画像リサイズアプリでディレクトリを開きます。アプリが無い場合はダウンロードを案内します
     */
    static void startImageResizer(FileListActivity activity, ListView view, File file) {
        // Launched with request code 9, passing the folder path and the current orientation. If no
        // activity handles the action, a dialog offers a market link through
        // MarketLinkClickListener.
        Intent intent = new Intent("example.reader.android.image.ACTION_SEND");
        int orientation = activity.getResources().getConfiguration().orientation;
        intent.putExtra("example.reader.android.image.EXTRA_KEY_DIR", file.getAbsolutePath());
        intent.putExtra("example.reader.android.image.EXTRA_KEY_ORIENT", orientation);
        try {
            activity.startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_resize_dl_title);
            builder.setMessage(R.string.dialog_resize_dl_message);
            builder.setNegativeButton(R.string.dialog_resize_dl_no, null);
            builder.setPositiveButton(R.string.dialog_resize_dl_yes, new MarketLinkClickListener(activity));
            DialogUtil.dismissAlertDialog(activity.alertDialog);
            activity.alertDialog = builder.create();
            activity.alertDialog.show();
        }
    }
    
    /**
     * スクロール位置を保存して画像ディレクトリを開きます
     */
    static void openImageFile(FileListActivity activity, ListView view, File file) {
        // Assumes the list has at least one visible child, because getChildAt(0) is read without a
        // check; it is reached from a list item.
        activity.scrollPosition = view.getFirstVisiblePosition();
        activity.scrollOffset = view.getChildAt(0).getTop();
        // The withSeparator form is the path key used when openFile looks up a bookmark for an
        // image directory.
        activity.openFile(file, ReadingPrefs.withSeparator(file.getAbsolutePath()), false,
                activity.getResources().getConfiguration().orientation, 3);
    }
    
    /**
     * 削除確認ダイアログを表示します
     */
    static void confirmDelete(FileListActivity activity, ListView view, File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_confirm_delete_title);
        // The message template's {0} placeholder is replaced with the file name; the positive
        // button hands the file to FileTaskClickListener.
        builder.setMessage(activity.getText(R.string.dialog_confirm_delete_message).toString()
                .replace("{0}", file.getName()));
        builder.setNegativeButton(R.string.dialog_confirm_delete_no, null);
        builder.setPositiveButton(R.string.dialog_confirm_delete_yes, new FileTaskClickListener(activity, file));
        DialogUtil.dismissAlertDialog(activity.alertDialog);
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
    }

    /**
     * ストリームより文字コードを検出します
     * @param in 読み込むストリーム
     * @return 文字コード名。検出できない場合はMS932を返します
     * @throws IOException 読み込みエラー
     */
    private static String detectCharset(InputStream in) throws IOException {
        // Feeds the stream in chunks of up to 4096 bytes until end of stream or until the detector
        // is done, then calls dataEnd before asking for the result. For example, a detected UTF-8
        // is returned unchanged. The caller owns and closes the stream.
        byte[] buf = new byte[4096];
        UniversalDetector detector = new UniversalDetector(null);
        
        int read;
        while ((read = in.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, read);
        }
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        DebugLog.trace();
        // 検出できない場合とShift_JISの場合はMS932として読む
        if (charset == null || Constants.CHARSET_SHIFT_JIS.equals(charset)) charset = "MS932";
        detector.reset();
        return charset;
    }
    
    /**
     * テキストの先頭2行を名前の候補にして名前変更ダイアログを表示します
     */
    static void showRenameDialog(FileListActivity activity, ListView view, File file) {
        BufferedReader reader = null;
        InputStream in = null;
        String firstLine;
        String secondLine;
        try {
            in = new FileInputStream(file.getAbsolutePath());
            String charset = detectCharset(in);
            DialogUtil.closeQuietly(in);
            in = new FileInputStream(file.getAbsolutePath());
            try {
                // A detected name the platform cannot decode raises UnsupportedEncodingException,
                // and the file is reopened with MS932.
                reader = new BufferedReader(new InputStreamReader(in, charset), 2000);
            } catch (UnsupportedEncodingException e) {
                // 未対応の文字コードならMS932で開き直す
                DialogUtil.closeQuietly((Reader) null);
                DialogUtil.closeQuietly(in);
                in = new FileInputStream(file.getAbsolutePath());
                reader = new BufferedReader(new InputStreamReader(in, "MS932"), 2000);
            }
            String line = reader.readLine();
            // A line longer than 50 characters is cut to its first 49: a 60-character line keeps
            // 49, while a 50-character line is kept whole. An empty file gives a null first line,
            // and the exception lands in the catch below so only the failure toast is shown. A
            // missing second line is left empty.
            firstLine = line.length() > 50 ? line.substring(0, 49) : line;
            line = reader.readLine();
            secondLine = line == null ? "" : line.length() > 50 ? line.substring(0, 49) : line;
        } catch (Exception e) {
            ToastHelper.makeText(activity, "読み込み失敗", Toast.LENGTH_LONG).show();
            return;
        } finally {
            DialogUtil.closeQuietly(reader);
            DialogUtil.closeQuietly(in);
        }
        // Trimmed only after the length cut, so the buttons show the trimmed text.
        firstLine = firstLine.trim();
        secondLine = secondLine.trim();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_rename_title);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
        builder.setView(dialogView);
        TextView newName = (TextView) dialogView.findViewById(R.id.etNewName);
        newName.setText(file.getName());
        Button firstButton = (Button) dialogView.findViewById(R.id.btn1);
        Button secondButton = (Button) dialogView.findViewById(R.id.btn2);
        Button joinedButton = (Button) dialogView.findViewById(R.id.btn3);
        // The combined label puts the bracketed second line before the first, e.g. lines "吾輩は猫である"
        // and "夏目漱石" give "[夏目漱石]吾輩は猫である". A missing line disables its own button, and the
        // combined button is disabled only when both are missing.
        StringBuilder joined = new StringBuilder();
        if (secondLine != null && secondLine.length() != 0) {
            joined.append("[").append(secondLine).append("]");
            secondButton.setText(secondLine);
            secondButton.setOnClickListener(new AppendSymbolClickListener(activity, newName, secondLine));
        } else {
            secondButton.setText("2行目取得失敗");
            secondButton.setEnabled(false);
        }
        if (firstLine != null && firstLine.length() != 0) {
            joined.append(firstLine);
            firstButton.setText(firstLine);
            firstButton.setOnClickListener(new AppendTextClickListener(activity, newName, firstLine));
        } else {
            firstButton.setText("1行目取得失敗");
            firstButton.setEnabled(false);
        }
        if (joined.length() == 0) {
            joinedButton.setText("テキスト取得失敗");
            joinedButton.setEnabled(false);
        } else {
            String joinedText = joined.toString();
            joinedButton.setText(joinedText);
            joinedButton.setOnClickListener(new SetTextClickListener(activity, joinedText, newName));
        }
        builder.setNegativeButton(R.string.com_cancel, null);
        // The rename itself happens in RenameFileClickListener, using the text in the name field
        // at the time OK is pressed.
        builder.setPositiveButton(R.string.com_ok, new RenameFileClickListener(activity, newName, file));
        DialogUtil.dismissAlertDialog(activity.alertDialog);
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
    }
    
    /**
     * 解凍確認ダイアログを表示します
     */
    static void confirmUnzip(FileListActivity activity, ListView view, File file, String zipFilePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_confirm_unzip_title);
        builder.setMessage(R.string.dialog_confirm_unzip_message);
        builder.setNegativeButton(R.string.dialog_confirm_unzip_no, null);
        // The positive button hands the file and its path to ArchiveTaskClickListener.
        builder.setPositiveButton(R.string.dialog_confirm_unzip_yes, new ArchiveTaskClickListener(activity, file, zipFilePath));
        DialogUtil.dismissAlertDialog(activity.alertDialog);
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
    }

    /**
     * SDカードのディレクトリを表示します
     */
    protected final void showSdDirectory() {
        // internalMode is set before the call so showDirectory works out the root test for
        // external storage. It is put back to true only when the folder cannot be read. With
        // aoisora_root set, the aoisora subfolder is used instead.
        internalMode = false;
        File sdDirectory = getSdDirectory();
        if (preferences.getBoolean("aoisora_root", false)) sdDirectory = new File(sdDirectory, "aoisora");
        if (FileUtils.isReadable(sdDirectory)) {
            showDirectory(sdDirectory, null);
        } else {
            internalMode = true;
            ToastHelper.makeText(this, R.string.error_sd_error, Toast.LENGTH_SHORT).show();
            DebugLog.warn();
        }
    }
    
    /**
     * 本体のディレクトリを表示します
     */
    protected final void showInternalDirectory() {
        // Setting internalMode first makes showDirectory compare against rootDir for its root
        // test.
        internalMode = true;
        showDirectory(rootDir, null);
    }
    
    static void launchViewer(FileListActivity activity, File file, String zipFilePath, boolean overrideSetting, int baseOrientation, int type) {
        // Static entry point used by the listener classes; it skips the bookmark check in
        // openFile.
        activity.startViewer(file, zipFilePath, overrideSetting, baseOrientation, type);
    }
    
    private void startViewer(File file, String zipFilePath, boolean overrideSetting, int baseOrientation, int type) {
        // Type 1 opens a plain text file, request code 0. Type 2 splits a zip path on the pipe,
        // e.g. "/sd/a.zip|b.txt" gives zipfile "/sd/a.zip" and zipentry "b.txt"; when there are
        // not exactly two parts, neither extra is added. Type 3 opens an image folder with request
        // code 2. Any other type does nothing.
        switch (type) {
        case 1:
            //開け
            Intent readIntent = createReadingIntent(baseOrientation);
            readIntent.putExtra("file", file.getAbsolutePath());
            readIntent.putExtra("orientation", baseOrientation);
            readIntent.putExtra("horizontal", overrideSetting);
            startActivityForResult(readIntent, 0);
            break;
        case 2:
            //開け
            Intent zipReadIntent = createReadingIntent(baseOrientation);
            String[] parts = zipFilePath.split("\\|");
            if (parts.length == 2) {
                zipReadIntent.putExtra("zipfile", parts[0]);
                zipReadIntent.putExtra("zipentry", parts[1]);
            }
            zipReadIntent.putExtra("orientation", baseOrientation);
            zipReadIntent.putExtra("horizontal", overrideSetting);
            startActivityForResult(zipReadIntent, 0);
            break;
        case 3:
            //開け
            Intent pictIntent = createPictIntent(baseOrientation);
            pictIntent.putExtra("fileDir", file.getAbsolutePath());
            pictIntent.putExtra("orientation", baseOrientation);
            startActivityForResult(pictIntent, 2);
            break;
        default:
            break;
        }
        
    }
    
     /**
     * 指定されたファイルを開きます。しおりがあれば確認ダイアログを表示します
     * @param file ファイル
     */
    final void openFile(final File file, final String zipFilePath, final boolean overrideSetting, final int baseOrientation, final int type) {
        // With confirmShiori off, the viewer opens directly. Otherwise the provider is searched
        // for a row whose path equals zipFilePath, so the string passed in must match the key the
        // bookmark was saved under.
        if (!preferences.getBoolean("confirmShiori", false)) {
            startViewer(file, zipFilePath, overrideSetting, baseOrientation, type);
        } else {
        
            Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
            Cursor c = getContentResolver().query(uri, FileProvider.columns, "path = ?", new String[]{zipFilePath}, null);
            try {
                // Only the first matching row is used. The dialog either resumes from that
                // bookmark or starts fresh through OpenFileClickListener with the original
                // arguments.
                if (c.moveToFirst()) {
                    int line = c.getInt(c.getColumnIndex("line"));
                    long id = c.getLong(c.getColumnIndex("_id"));
                    int baseLine = c.getInt(c.getColumnIndex("base_line"));
                    int baseIndex = c.getInt(c.getColumnIndex("base_index"));
                    String encode = c.getString(c.getColumnIndex("text_encode"));
                    int horizontal = c.getInt(c.getColumnIndex("horizontal"));
                    String strEven = c.getString(c.getColumnIndex("str_even"));
                    String strOdd = c.getString(c.getColumnIndex("str_odd"));
                    
                    alertDialog = DialogUtil.dismissAlertDialog(alertDialog);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_shioriex_title);
                    builder.setMessage(R.string.dialog_shioriex_message);
                    builder.setPositiveButton(R.string.dialog_shioriex_shiori, new ParamForwardClickListener(this, zipFilePath, baseOrientation, line, id, baseLine, baseIndex, encode, horizontal, strEven, strOdd));
                    builder.setNegativeButton(R.string.dialog_shioriex_new, new OpenFileClickListener(this, file, zipFilePath, overrideSetting, baseOrientation, type));
                    DialogUtil.dismissAlertDialog(alertDialog);
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    startViewer(file, zipFilePath, overrideSetting, baseOrientation, type);
                }
            } finally {
                // The cursor is closed even when building or showing the dialog throws.
                DialogUtil.closeCursor(c);
            }
        }
    }
    
    /**
     * 名前変更したファイルのしおりのパスを更新します
     */
    static void updateShioriPath(FileListActivity activity, File oldFile, File newFile) {
        Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
        // The cursor is used only to test whether any row exists, and it is closed before the
        // update. The update then rewrites the path of every row matching the old absolute path.
        Cursor c = activity.getContentResolver()
                .query(uri, FileProvider.columns, "path = ?", new String[]{oldFile.getAbsolutePath()}, null);
        boolean found;
        try {
            found = c.moveToFirst();
        } finally {
            DialogUtil.closeCursor(c);
        }
        if (found) {
            ContentValues values = new ContentValues();
            values.put("path", newFile.getAbsolutePath());
            activity.getContentResolver().update(uri, values, "path = ?", new String[]{oldFile.getAbsolutePath()});
            DebugLog.trace();
        }
    }
    
    /**
     * 名前変更したファイルが読書中のファイルなら設定を更新します
     */
    static void updateReadingFile(FileListActivity activity, File oldFile, File newFile) {
        String readingFile = ReadingPrefs.getReadingFile(activity.preferences);
        // Rewritten only on an exact match with the old absolute path; commit writes the
        // preference synchronously.
        if (readingFile != null && readingFile.equals(oldFile.getAbsolutePath())) {
            activity.preferences.edit().putString("reading.File", newFile.getAbsolutePath()).commit();
        }
    }
    
    /**
     * しおりの位置からファイルを開きます
     */
    static void openShiori(FileListActivity activity, String path, int baseOrientation, int line, long id, int baseLine,
            int baseIndex, String encode, int horizontal, String strEven, String strOdd) {
        // A trailing separator marks an image folder; "/sd/pics/" becomes "/sd/pics". The bookmark
        // columns are reused there: line is the page, base_line the fit mode, and the text_encode
        // string is parsed as the right-to-left flag.
        if (path.endsWith(File.separator)) {
            // 画像ディレクトリ
            String dir = path.substring(0, path.length() - File.separator.length());
            Intent pictIntent = activity.createPictIntent(baseOrientation);
            pictIntent.putExtra("fileDir", dir);
            pictIntent.putExtra("orientation", baseOrientation);
            pictIntent.putExtra("fileLine", line);
            pictIntent.putExtra("shiroId", id);
            pictIntent.putExtra("fitMode", baseLine);
            pictIntent.putExtra("right2left", Boolean.valueOf(encode));
            pictIntent.putExtra("strategyEven", strEven);
            pictIntent.putExtra("strategyOdd", strOdd);
            activity.startActivityForResult(pictIntent, 2);
        } else {
            Intent readIntent = activity.createReadingIntent(baseOrientation);
            // A "zip|entry" path sets both zip extras; anything else is treated as a plain file
            // path.
            String[] parts = path.split("\\|");
            if (parts.length == 2) {
                readIntent.putExtra("zipfile", parts[0]);
                readIntent.putExtra("zipentry", parts[1]);
            } else {
                readIntent.putExtra("file", path);
            }
            int startPage = line - 1;
            readIntent.putExtra("fileStartPage", startPage < 0 ? 0 : startPage);
            readIntent.putExtra("orientation", baseOrientation);
            readIntent.putExtra("file_id", id);
            readIntent.putExtra("text_line", baseLine);
            readIntent.putExtra("text_index", baseIndex);
            readIntent.putExtra("text_encode", encode);
            // Only a stored 1 means horizontal.
            readIntent.putExtra("horizontal", horizontal == 1);
            activity.startActivityForResult(readIntent, 0);
        }
    }
    
    /**
     * お気に入りディレクトリ一覧を表示します
     */
    final void showFavoriteDirs() {
        // Without useFavAsList, favourites appear in a chooser dialog rather than in the list
        // view.
        if (!useFavAsList) {
            String favDirLabels = preferences.getString("pref_fav_dir_labels", "");
            if (favDirLabels.length() == 0) {
                ToastHelper.makeText(this, "フォルダが登録されていません", Toast.LENGTH_LONG).show();
            } else {
                // Labels and paths are parallel pipe-separated strings. The -1 limit keeps
                // trailing empty fields, so both arrays count every slot and stay aligned.
                String[] favDirLabelList = favDirLabels.split("\\|", -1);
                String[] favDirPaths = preferences.getString("pref_fav_dirs", "").split("\\|", -1);
                if (favDirLabelList.length != favDirPaths.length) {
                    ToastHelper.makeText(this, "登録状況がおかしくなっています。", Toast.LENGTH_LONG).show();
                } else {
                    // Slots with an empty label are dropped from both arrays together. For
                    // example, labels "A||B" with paths "/x|/y|/z" give A for /x and B for /z.
                    int count = 0;
                    for (String label : favDirLabelList) {
                        if (label != null && label.length() > 0) count++;
                    }
                    if (count == 0) {
                        ToastHelper.makeText(this, "フォルダが登録されていません", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String[] tempLabelList = new String[count];
                    String[] tempDirList = new String[count];
                    int pos = 0;
                    for (int index = 0; index < favDirLabelList.length; index++) {
                        if (favDirLabelList[index] != null && favDirLabelList[index].length() > 0) {
                            tempLabelList[pos] = favDirLabelList[index];
                            tempDirList[pos] = favDirPaths[index];
                            pos++;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("登録フォルダ");
                    // The chooser gets paths in the same order as the labels, so a tapped index
                    // selects the matching folder.
                    builder.setItems(tempLabelList, new DirectoryChoiceClickListener(this, tempDirList));
                    listDialog = builder.create();
                    listDialog.show();
                }
            }
        } else {
            // Favourites in list form: setting favListMode first makes showDirectory(null, null)
            // take the favourites branch instead of falling back to the internal root.
            favListMode = true;
            showDirectory(null, null);
        }
    }
}
