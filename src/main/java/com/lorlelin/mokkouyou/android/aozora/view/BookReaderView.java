/*
 * Lays out and paints vertical Japanese text, with columns running right to left and characters
 * top to bottom, on a surface view that can show one page or a two-page spread. Paged content
 * lives in pages as BookPage objects, each either a list of PageLine columns or a picture page.
 * Static character sets built once decide which glyphs are rotated, centred or shifted when drawn.
 * Settings and measured sizes feed computeLayout, which sets the grid that drawColumn, charPitch
 * and charAtPoint all rely on. Key and touch input turn pages through nextPage and previousPage,
 * which step by scrollDelta, the number of sides the last draw painted. Reading position is
 * written through ReadingPrefs and a content provider.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.activity.PagingConfirmActivity;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ArchiveEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.archive.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 縦書きリーダーのView. 列は右から左へ、文字は上から下へ並べる。
 */
public class BookReaderView extends PageSurfaceView implements GestureDetector.OnGestureListener {

	/** 行頭禁則文字(前の行にぶら下げる文字) */
	static final Set<Character> noLineStartChars = new HashSet<Character>();
	/** 行末禁則文字(次の行へ追い出す文字) */
	static final Set<Character> noLineEndChars = new HashSet<Character>();
	/** 90度回転して描く文字 */
	public static final LinkedHashSet<String> rotateChars = new LinkedHashSet<String>();
	/** 回転位置調整の対象文字。調整しない場合は回転する。 */
	static final Set<String> rotateAdjustSet = new HashSet<String>();
	/** 半角文字 */
	static final Set<String> halfCharSet = new HashSet<String>();
	/** 正立のまま中央に寄せて描く文字 */
	static final Set<String> gimonSet = new HashSet<String>();
	/** ルビ一覧・ルビ結合の対象外とする読み */
	static final Set<String> ignoredWords = new HashSet<String>();
	/** 縦書き用に位置をずらす句読点 */
	private static final String PUNCTUATION = "、。，．､｡";

	/** 行の詰め組状態: 1文字ぶら下げ */
	static final byte hangOne = 1;
	/** 行の詰め組状態: 2文字ぶら下げ */
	static final byte hangTwo = 2;
	/** 行の詰め組状態: 1文字追い出し */
	static final byte pushOne = 3;

	/** テキストの文字コード。null は自動判別。 */
	static String charset;

	private static final String DEFAULT_ROTATE = "ー－―‐─━～〜＝「」『』（）［］｛｝【】〔〕〈〉《》";

	static {
		// Each set holds single chars, so only one-char glyphs can be listed; the first three
		// string sets below hold String keys so they can be looked up with the String that
		// drawChar receives.
		for (final char c : "、。，．・：；？！）］｝」』】〕〉》ーぁぃぅぇぉっゃゅょゎァィゥェォッャュョヮヵヶ゛゜ヽヾゝゞ々…‥),.!?:;]}".toCharArray()) {
			noLineStartChars.add(c);
		}
		for (final char c : "（［｛「『【〔〈《([{".toCharArray()) {
			noLineEndChars.add(c);
		}
		for (final char c : DEFAULT_ROTATE.toCharArray()) {
			rotateChars.add(String.valueOf(c));
		}
		for (final char c : "…‥：；".toCharArray()) {
			rotateAdjustSet.add(String.valueOf(c));
		}
		// Covers every printable ASCII char from '!' to '~', 94 entries in all, so halfCharSet
		// and, through the copy below, gimonSet both span the whole visible ASCII range.
		for (char c = '!'; c <= '~'; c++) {
			halfCharSet.add(String.valueOf(c));
		}
		gimonSet.addAll(halfCharSet);
		ignoredWords.add("﹅");
		ignoredWords.add("ママ");
	}

	// 入力元
	File bookFile;
	String archivePath;
	String archiveEntry;
	public String bookTitle;

	// ページと位置
	public ArrayList pages;
	/**
	 * Source-text coordinates of the current page, copied from its BookPage by updatePosition so a
	 * saved position survives a re-layout that changes page numbers.
	 */
	public int textLine;
	public int textIndex;
	/**
	 * Stays false while pages are still being filled; nextPage shows its end dialog and
	 * drawPageSide prints the real page total only once this is true.
	 */
	public boolean pagesLoaded = false;
	boolean layoutStarted = false;
	PageLoadTask loadTask;
	final Handler handler;
	public LinkedHashSet<RubyEntry> rubyTargets = new LinkedHashSet<RubyEntry>();
	public ArrayList<String> chapterTitles = new ArrayList<String>();
	public ArrayList<Integer> chapterPages = new ArrayList<Integer>();
	boolean destroyed = false;
	LayoutInflater inflater;

	// 寸法
	boolean twoPageCapable;
	Rect pageRect;
	int linesPerColumn;
	int columnsPerPage;
	float layoutWidth;
	float charWidth;
	float leftMargin;
	float topMargin;
	float lineSpacing;
	float rubyCharWidth;
	float columnPitch;
	float rubyOffset;
	float rubyShift;
	float offset1;
	float offset2;
	float offset3;
	float offset4;
	float offset5;
	float offset6;
	int lineHeight;
	int rubyHeight;
	int columnGap;
	int fontScalePercent;
	int fontSize;
	int rubySize;
	int yohaku;
	boolean yohakuPage;
	boolean useRubySpace = true;

	// 描画
	Paint textPaint;
	Paint rubyPaint;
	Paint readerTextPaint;
	Paint readerRubyPaint;
	Paint clockPaint;
	Paint highlightPaint;
	Paint bgPaint;
	Paint mihirakiPaint;
	int bgColor = Color.WHITE;
	Bitmap wallpaper;
	ClockDisplayTask clockTask;
	int clockX;
	int clockY;
	Rect clockRect;
	private Bitmap imageCache;
	/**
	 * Page index whose picture is held in imageCache; -1 means nothing is cached, so the next
	 * drawImagePage always loads.
	 */
	private int imageCacheIndex = -1;
	private PopupWindow bitmapPopup;

	// 設定
	boolean parseStyles;
	boolean kinsokuEnabled;
	boolean compressPunctuation;
	boolean kinsokuHangTwo;
	boolean convertBouten;
	boolean skipBeforeShiori;
	boolean mergeRuby;
	boolean replaceGaijiFlag;
	boolean replaceExclamations;
	boolean stripNotes;
	boolean collectRuby;
	boolean collectChapters;
	boolean skipHeader;
	boolean wrapText;
	boolean centerRuby;
	boolean alignRuby;
	boolean saveShioriBack;
	boolean fitSashie;
	boolean findOnTap;
	boolean useKeyRepeat;
	int keyRepeatTerm;
	int imageQuality;
	int swipeThreshold;
	int tapMode;
	int nextKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
	int prevKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
	int menuKeyCode = KeyEvent.KEYCODE_DPAD_UP;

	// 入力
	GestureDetector gestureDetector;
	boolean touchHandlerEnabled = false;
	float touchDownX;
	float touchDownY;
	/**
	 * Uptime of the last repeat-triggered page turn; reset to 0 on key up so the next hold turns
	 * at once.
	 */
	long lastActionTime = 0;

	// 自動ページめくり
	boolean autoPlaying = false;
	long autoPageDelay = 5000;
	AutoPageTurnTask autoPageTask;

	// 検索
	String searchText;
	int searchPage;
	int searchLine;
	int searchChar;
	AlertDialog searchDialog;
	EditText searchInput;
	PopupWindow searchPopup;
	String lastQuery = "";
	String pendingQuery = "";
	boolean searchShowing = false;

	/**
	 * ZIPアーカイブ内のテキストを開く。
	 */
	public BookReaderView(final Context context, final String zipFile, final String zipEntry,
			final int startPage, final int textLine, final int textIndex, final String encoding,
			final boolean landscape) {
		this(context, null, zipFile, zipEntry, startPage, textLine, textIndex, encoding, landscape);
	}

	/**
	 * テキストファイルを開く。
	 */
	public BookReaderView(final Context context, final File file, final int startPage,
			final int textLine, final int textIndex, final String encoding, final boolean landscape) {
		this(context, file, null, null, startPage, textLine, textIndex, encoding, landscape);
	}

	private BookReaderView(final Context context, final File file, final String zipFile,
			final String zipEntry, final int startPage, final int textLine, final int textIndex,
			final String encoding, final boolean landscape) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		bookFile = file;
		archivePath = zipFile;
		archiveEntry = zipEntry;
		pageIndex = startPage;
		this.textLine = textLine;
		this.textIndex = textIndex;
		// charset is static, so opening another reader replaces the encoding that every instance
		// reports when it saves.
		charset = encoding;
		twoPageCapable = landscape;
		// 縦書きは左へ進むので、めくり効果は右向き。
		reverseDirection = false;
		handler = new Handler();
		pages = new ArrayList();
		textPaint = new Paint();
		rubyPaint = new Paint();
		// Bold lines start out drawn with the same Paint objects as normal lines; a distinct look
		// needs these two fields reassigned.
		readerTextPaint = textPaint;
		readerRubyPaint = rubyPaint;
		clockPaint = new Paint();
		highlightPaint = new Paint();
		// Alpha 0x60 keeps the search highlight semi-transparent so the matched character stays
		// readable under it.
		highlightPaint.setColor(0x60FFD700);
		autoPageTask = new AutoPageTurnTask(this);
		gestureDetector = new GestureDetector(context, this);
		getHolder().addCallback(new SurfaceSettingsCallback(this, this));
	}

	/**
	 * 回転文字の集合を設定から作り直す。
	 */
	public static void loadRotateChars(final SharedPreferences p) {
		// Starts from the defaults each time so a setting turned off since the last call drops its
		// chars instead of piling up.
		rotateChars.clear();
		for (final char c : DEFAULT_ROTATE.toCharArray()) {
			rotateChars.add(String.valueOf(c));
		}
		for (final char c : p.getString("rotateCharAppend", "").toCharArray()) {
			rotateChars.add(String.valueOf(c));
		}
		// Each of these is added or removed on every call, so the final state follows the current
		// convertYamakakko value alone.
		final String[] yamakakko = { "<", ">", "≪", "≫", "＜", "＞" };
		for (final String s : yamakakko) {
			if (p.getBoolean("convertYamakakko", false)) {
				rotateChars.add(s);
			} else {
				rotateChars.remove(s);
			}
		}
		// Removals run after the user's appended chars, so a char in rotateAdjustSet or
		// halfCharSet is dropped even if it was appended.
		if (!p.getBoolean("adjustRatate", true)) {
			rotateChars.addAll(rotateAdjustSet);
		} else {
			rotateChars.removeAll(rotateAdjustSet);
		}
		// This step runs last and '!'..'~' includes '<' and '>', so those two end up rotated only
		// when rotateHalfChar is on as well; the full-width pairs keep whatever convertYamakakko
		// gave them.
		if (p.getBoolean("rotateHalfChar", false)) {
			rotateChars.addAll(halfCharSet);
		} else {
			rotateChars.removeAll(halfCharSet);
		}
	}

	/**
	 * 寸法を初期値に戻してから計算し直す。
	 */
	void updateLayoutMetrics() {
		// computeLayout scales charWidth in place and rebuilds the margins from their current
		// values, so they must be reset here first or repeated layouts would compound the scale
		// and shrink the margins.
		charWidth = textPaint.getTextSize();
		rubyCharWidth = rubyPaint.getTextSize();
		leftMargin = yohaku;
		topMargin = yohaku;
		computeLayout();
		// Taken after computeLayout, so the spacing uses the scaled character width.
		lineSpacing = charWidth;
	}

	/**
	 * レイアウトの各寸法を計算する。linesPerColumn は1ページの列数、columnsPerPage は1列の文字数。
	 */
	protected void computeLayout() {
		lineHeight = (int) Math.floor(textPaint.descent() - textPaint.ascent());
		rubyHeight = (int) Math.floor(rubyPaint.descent() - rubyPaint.ascent());
		// Only the per-character advance is scaled; the column pitch below is built from the raw
		// text sizes, so a larger fontScalePercent lengthens characters along the column without
		// widening columns.
		charWidth = charWidth * (1 + fontScalePercent / 100f);
		rubyCharWidth = rubyCharWidth * (1 + fontScalePercent / 100f);

		// 列の幅は本文とルビの文字幅に列間を足したもの。
		final float cp = textPaint.getTextSize() + (useRubySpace ? rubyPaint.getTextSize() : 0) + columnGap;
		columnPitch = cp;
		// Example: pageSplit 480, yohaku 16, text 24, ruby 12, gap 4 gives pitch 40 and (480 - 32)
		// / 40 = 11 columns; leftMargin then becomes (480 - 440) / 2 = 20 so the leftover width is
		// split evenly.
		linesPerColumn = (int) ((pageSplit - leftMargin * 2) / cp);
		leftMargin = (pageSplit - cp * linesPerColumn) / 2;

		// ページ番号と時計の分を下に空ける。
		final float bottom = yohakuPage ? clockPaint.descent() - clockPaint.ascent() : 0;
		// Same centring on the vertical axis: the whole number of characters that fit is taken
		// first, then topMargin is recomputed to share the leftover height above and below.
		columnsPerPage = (int) ((viewHeight - topMargin * 2 - bottom) / charWidth);
		topMargin = (viewHeight - bottom - columnsPerPage * charWidth) / 2;
		layoutWidth = viewHeight + leftMargin;

		if (centerRuby) {
			// Centres ruby of width rubyCharWidth inside the main character cell when centerRuby
			// is on; otherwise ruby starts level with the character's top.
			rubyOffset = (charWidth - rubyCharWidth) / 2;
		} else {
			rubyOffset = 0;
		}
		rubyShift = textPaint.getTextSize();
	}

	protected boolean isVerticalText() {
		return false;
	}

	/**
	 * 現在のページの位置を textLine/textIndex に写す。
	 */
	void updatePosition() {
		// An index outside pages leaves textLine and textIndex as they were, such as the values
		// given to the constructor before any page exists.
		if (pages != null && pageIndex >= 0 && pageIndex < pages.size()) {
			final BookPage entry = (BookPage) pages.get(pageIndex);
			textLine = entry.textLine;
			textIndex = entry.textIndex;
		}
	}

	/**
	 * Plain files are keyed by absolute path and archive entries by the joined archive path and
	 * entry, and pause and saveShiori both use this key so their records refer to the same book.
	 */
	private String storedPath() {
		if (bookFile != null) {
			return bookFile.getAbsolutePath();
		}
		return ReadingPrefs.join(archivePath, archiveEntry);
	}

	/**
	 * 中断時に読書位置を更新して保存する。
	 */
	public void pause() {
		// Nothing is saved until at least one page exists, so a reader closed mid-load keeps
		// whatever position was stored before.
		if (pages == null || pages.isEmpty()) {
			return;
		}
		updatePosition();
		ReadingPrefs.saveReadingPosition(storedPath(), pageIndex, -1, textLine, textIndex,
				getContext(), charset, isVerticalText());
	}

	/**
	 * 終了時に読書位置を保存して資源を解放する。
	 */
	public void release() {
		// Position is saved first, then tasks are stopped and bitmaps recycled, then popups
		// dismissed.
		pause();
		releaseResources();
		searchPopup = dismissPopup(searchPopup);
		bitmapPopup = dismissPopup(bitmapPopup);
	}

	/**
	 * Always returns null so a caller can dismiss and clear its field in one assignment.
	 */
	private static PopupWindow dismissPopup(final PopupWindow popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		return null;
	}

	void releaseResources() {
		autoPlaying = false;
		// Clearing the flag and removing the queued task together stop auto-paging whether or not
		// a turn is already scheduled.
		handler.removeCallbacks(autoPageTask);
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (clockTask != null) {
			clockTask.stop();
		}
		if (backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}
		if (wallpaper != null) {
			wallpaper.recycle();
			wallpaper = null;
		}
		if (imageCache != null) {
			imageCache.recycle();
			imageCache = null;
			imageCacheIndex = -1;
		}
	}

	/**
	 * 栞を保存する。
	 */
	static void saveShiori(final BookReaderView reader, final Context context) {
		// Same guard as pause; with no pages there is no page count or position to store.
		if (reader.pages == null || reader.pages.isEmpty()) {
			return;
		}
		reader.updatePosition();
		final Uri uri = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
		final String path = reader.storedPath();
		String title = reader.bookTitle;
		if (title == null) {
			title = reader.bookFile != null ? reader.bookFile.getName() : reader.archiveEntry;
		}
		final ContentValues values = new ContentValues();
		values.put("path", path);
		// 1始まりで保存する。
		values.put("line", reader.pageIndex + 1);
		values.put("str_count", -1);
		values.put("modify_date", System.currentTimeMillis());
		values.put("title", title);
		values.put("total_page", reader.pages.size());
		values.put("base_line", reader.textLine);
		values.put("base_index", reader.textIndex);
		values.put("text_encode", charset);
		values.put("horizontal", reader.isVerticalText() ? 1 : 0);
		DebugLog.info();
		// Rows are matched on path, so this only changes a bookmark row already stored under
		// storedPath().
		context.getContentResolver().update(uri, values, "path = ?", new String[] { path });
		ToastHelper.makeText(context, "栞保存", Toast.LENGTH_SHORT).show();
	}

	// ----------------------------------------------------------------- 描画

	void drawBackground(final Canvas canvas) {
		if (wallpaper != null && !wallpaper.isRecycled()) {
			canvas.drawBitmap(wallpaper, 0, 0, null);
		} else {
			canvas.drawColor(bgColor);
		}
		// The divider is drawn at pageSplit only in spread mode, after the background so it sits
		// on top.
		if (twoPageMode && mihirakiPaint != null) {
			canvas.drawLine(pageSplit, 0, pageSplit, viewHeight, mihirakiPaint);
		}
	}

	/**
	 * Repaints just rectangle r, copying the same region of the wallpaper so a partial redraw
	 * lines up with the full one; without wallpaper it fills r with bgPaint.
	 */
	void drawBackground(final Canvas canvas, final Rect r) {
		if (wallpaper != null && !wallpaper.isRecycled()) {
			canvas.drawBitmap(wallpaper, r, r, null);
		} else {
			canvas.drawRect(r, bgPaint);
		}
	}

	/**
	 * 見開きの片側を描く。current が false なら次のページを描く。
	 */
	void drawPageSide(final int left, final boolean current, final Canvas canvas) {
		// With current false this picks the page after pageIndex, which is how the left side of a
		// spread shows the following page.
		final int index = current ? pageIndex : pageIndex + 1;
		// An out-of-range index draws nothing, so at the end of the book the second side stays as
		// bare background.
		if (pages == null || index < 0 || index >= pages.size()) {
			return;
		}
		final BookPage entry = (BookPage) pages.get(index);
		if (entry.hasPath()) {
			drawImagePage(canvas, index, left);
		} else {
			drawColumn(canvas, entry, left);
		}
		if (yohakuPage) {
			// While loading the total shows as "?", e.g. "3/?", and becomes "3/120" once
			// pagesLoaded is set.
			final String no = (index + 1) + "/" + (pagesLoaded ? String.valueOf(pages.size()) : "?");
			canvas.drawText(no, left + pageSplit - clockPaint.measureText(no) - fontSize, clockY, clockPaint);
		}
		// The clock is drawn only by the side whose horizontal range contains clockX, so a spread
		// shows it once.
		if (clockTask != null && clockX >= left && clockX < left + pageSplit) {
			clockTask.drawTime(canvas);
		}
	}

	private void drawImagePage(final Canvas canvas, final int index, final int left) {
		// Only one picture is cached; moving to another picture page recycles the old bitmap
		// before loading the new one.
		if (imageCacheIndex != index) {
			if (imageCache != null) {
				imageCache.recycle();
			}
			imageCache = renderPage(index, 1.0f);
			imageCacheIndex = index;
		}
		if (imageCache == null) {
			return;
		}
		// Centres the picture within its half of the spread and within the view height.
		canvas.drawBitmap(imageCache, left + (pageSplit - imageCache.getWidth()) / 2,
				(viewHeight - imageCache.getHeight()) / 2, null);
	}

	/**
	 * 1ページ分の列を右から左へ描く。
	 */
	protected void drawColumn(final Canvas canvas, final BookPage entry, final float columnLeft) {
		final ArrayList<PageLine> lineList = entry.lines;
		final boolean highLight = searchText != null && searchText.length() > 0;
		final float fs = textPaint.getTextSize();
		final float rs = rubyPaint.getTextSize();
		final int len = lineList.size();
		for (int i = 0; i < len; i++) {
			final PageLine line = lineList.get(i);
			final Paint tp;
			final Paint rp;
			if (line instanceof BoldPageLine) {
				tp = readerTextPaint;
				rp = readerRubyPaint;
			} else {
				tp = textPaint;
				rp = rubyPaint;
			}
			final String text = line.text;
			if (text == null) {
				continue;
			}
			// Column i counts from the right edge: with leftMargin 20 and pitch 40 on a 480-wide
			// side, column 0's right edge is at 460 and column 2's at 380.
			final float columnRight = columnLeft + pageSplit - leftMargin - i * columnPitch;
			final float rubyX = columnRight - rs;
			// Ruby occupies the strip at the column's right edge and body text sits to its left;
			// without ruby space the text takes the right edge itself.
			final float textX = useRubySpace ? rubyX - fs : columnRight - fs;
			final float cw = charPitch(line);
			final HashMap<Integer, String> annotation = line.annotations;
			float charTop = topMargin;
			float rubyTop = 0;
			for (int j = 0; j < text.length(); j++) {
				final String chr = String.valueOf(text.charAt(j));
				// searchLine and searchChar are compared with this page's column and character
				// indices only, so the highlight marks that spot on whichever page is drawn.
				if (highLight && i == searchLine && j == searchChar) {
					canvas.drawRect(textX, charTop, textX + fs, charTop + cw, highlightPaint);
				}
				drawChar(canvas, chr, textX, charTop, fs, cw, tp);
				if (annotation != null) {
					final String ruby = annotation.get(Integer.valueOf(j));
					if (ruby != null) {
						// alignRuby なら前のルビに重ねず続けて置く。
						float top = charTop + rubyOffset;
						// When alignRuby is on and this ruby would start above where the previous
						// ruby ended, rubyTop is left at that end so the two do not overlap.
						if (!(top < rubyTop && alignRuby)) {
							rubyTop = top;
						}
						for (int b = 0; b < ruby.length(); b++) {
							drawChar(canvas, String.valueOf(ruby.charAt(b)), rubyX, rubyTop, rs, rubyCharWidth, rp);
							rubyTop += rubyCharWidth;
						}
					}
				}
				charTop += cw;
			}
		}
	}

	/**
	 * 行の1文字分の送り幅。禁則で詰めた行、押し出した行では詰め組処理をする。
	 */
	protected final float charPitch(final PageLine line) {
		// Example with charWidth 30 and 20 chars per column (600 tall): hangOne gives 28.5 so 21
		// chars fit in 598.5, hangTwo gives 27 so 22 fit in 594, and pushOne gives about 31.58 so
		// 19 fill the full 600.
		float cw = charWidth;
		if (compressPunctuation) {
			// 詰め組処理。
			if (line.state == hangOne) {
				cw = charWidth - charWidth / columnsPerPage;
			} else if (line.state == hangTwo) {
				cw = charWidth - charWidth * 2 / columnsPerPage;
			} else if (line.state == pushOne) {
				cw = charWidth + charWidth / (columnsPerPage - 1);
			}
		}
		return cw;
	}

	/**
	 * 1文字を幅 w、高さ h の升目 (x, top) に描く。
	 */
	private void drawChar(final Canvas canvas, final String chr, final float x, final float top,
			final float w, final float h, final Paint paint) {
		// Subtracting half of ascent plus descent from the cell centre puts the glyph's vertical
		// middle on cy, since ascent is negative.
		final float cw = paint.measureText(chr);
		final float cx = x + w / 2;
		final float cy = top + h / 2;
		final float base = cy - (paint.ascent() + paint.descent()) / 2;
		// Rotation is checked first, so a char that is also in gimonSet or PUNCTUATION is rotated
		// rather than centred or shifted.
		if (rotateChars.contains(chr)) {
			canvas.save();
			// Turning 90 degrees about the cell centre keeps the rotated glyph inside the same
			// cell.
			canvas.rotate(90, cx, cy);
			canvas.drawText(chr, cx - cw / 2, base, paint);
			canvas.restore();
		} else if (PUNCTUATION.indexOf(chr) >= 0) {
			// 句読点は右上へ寄せる。
			canvas.drawText(chr, x + w * 0.6f, base - h * 0.6f, paint);
		} else if (gimonSet.contains(chr)) {
			// Upright chars in gimonSet are centred across the column width instead of being drawn
			// from the cell's left edge.
			canvas.drawText(chr, cx - cw / 2, base, paint);
		} else {
			canvas.drawText(chr, x, base, paint);
		}
	}

	/**
	 * Each side drawn adds one to scrollDelta, so page turns move by one in single mode or one or
	 * two in spread mode.
	 */
	private void drawSides(final Canvas canvas) {
		drawBackground(canvas);
		if (twoPageMode) {
			// 右側が先のページ。
			boolean pad = false;
			if (showSecondPage) {
				// Current page on the right; the left side then gets pageIndex + 1 because pad
				// stays false.
				drawPageSide(pageSplit, true, canvas);
				scrollDelta++;
			} else {
				// With the right side empty, pad is true so the left side shows the current page
				// instead of the next one.
				pad = true;
			}
			if (showFirstPage) {
				drawPageSide(0, pad, canvas);
				scrollDelta++;
			}
		} else {
			drawPageSide(0, true, canvas);
			scrollDelta++;
		}
	}

	@Override
	protected void drawPage() {
		// Reset before drawing because drawSides, called directly or through createPageBitmap,
		// counts the sides it paints.
		scrollDelta = 0;
		final SurfaceHolder holder = getHolder();
		if (pagingEffectEnabled) {
			if (backBitmap != null) {
				backBitmap.recycle();
			}
			// The full spread is rendered off-screen and kept as backBitmap so the page effect has
			// a picture of the current state to animate from.
			backBitmap = createPageBitmap();
		}
		final Canvas canvas = holder.lockCanvas();
		if (canvas == null) {
			// A null canvas means the surface is not ready; the bitmap made above is still kept
			// for the effect.
			return;
		}
		if (pagingEffectEnabled) {
			canvas.drawBitmap(backBitmap, null, pageRect, null);
		} else {
			drawSides(canvas);
		}
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * 再描画し、検索中なら検索ダイアログを出し直す。
	 */
	void updatePage() {
		drawPage();
		if (searchDialog != null) {
			handler.post(new DialogShowRunnable(this));
		}
	}

	@Override
	protected Bitmap createPageBitmap() {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		// Either of these two imageQuality values switches to RGB_565, which uses 2 bytes per
		// pixel instead of 4 and has no alpha.
		if (imageQuality == 2131099728 || imageQuality == 2131034176) {
			config = Bitmap.Config.RGB_565;
		}
		final Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, config);
		drawSides(new Canvas(bmp));
		return bmp;
	}

	@Override
	protected void applyBitmap(final Bitmap page) {
		// The same bitmap may be passed back, so it is recycled only when a different one replaces
		// it.
		if (backBitmap != null && backBitmap != page) {
			backBitmap.recycle();
		}
		// 次のめくりの背景として持ち、めくった後のページを描き直す。
		backBitmap = page;
		if (page != null) {
			final Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(page, null, pageRect, null);
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}

	// ----------------------------------------------------------------- ページ移動

	void nextPage() {
		if (pages == null || pages.isEmpty()) {
			return;
		}
		// Example: 10 pages, pageIndex 8, two sides shown: 8 + 2 = 10 reaches the end, so no turn
		// happens and auto-paging stops.
		if (pageIndex + scrollDelta >= pages.size()) {
			autoPlaying = false;
			// 読込中はページが増えるのを待つ。
			if (pagesLoaded) {
				final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
				b.setTitle(R.string.dialog_fin_title);
				b.setMessage(R.string.dialog_fin_message);
				b.setPositiveButton(R.string.dialog_fin_btn_ok, new FinishDialogListener(this));
				b.setNeutralButton(R.string.dialog_fin_btn_no, new NoOpDialogListener(this));
				b.create().show();
			}
			return;
		}
		if (pagingEffectEnabled && pageEffect != null) {
			pageEffect.animateNext();
		} else {
			// Without the effect the index moves by the number of sides just drawn, then the new
			// spread is painted.
			pageIndex += scrollDelta;
			drawPage();
		}
	}

	void previousPage() {
		if (pageIndex <= 0) {
			return;
		}
		if (pagingEffectEnabled && pageEffect != null) {
			pageEffect.animatePrevious();
		} else {
			// Example: pageIndex 1 in spread mode with scrollDelta 2 gives -1, which is clamped to
			// the first page.
			pageIndex -= scrollDelta;
			if (pageIndex < 0) {
				pageIndex = 0;
			}
			drawPage();
		}
	}

	void toggleMenu() {
		// The menu actions run later, so the position is captured first from the page on screen
		// now.
		updatePosition();
		final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		b.setTitle(R.string.dialog_shiori_save_title);
		b.setItems(R.array.readerMenues, new ReaderMenuClickListener(this, getContext()));
		b.create().show();
	}

	// ----------------------------------------------------------------- 入力

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (saveShioriBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			saveShiori(this, getContext());
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The three configured keys are always consumed on down; single presses act on key up, and
		// only held repeats act here.
		if (keyCode == nextKeyCode || keyCode == prevKeyCode || keyCode == menuKeyCode) {
			// 押し続けると keyRepeatTerm ごとにめくる。
			if (useKeyRepeat && event.getRepeatCount() > 0 && keyCode != menuKeyCode) {
				final long now = SystemClock.uptimeMillis();
				// Example with keyRepeatTerm 300: repeats arriving 100 ms apart turn a page on
				// every third one.
				if (now - lastActionTime >= keyRepeatTerm) {
					lastActionTime = now;
					if (keyCode == nextKeyCode) {
						nextPage();
					} else {
						previousPage();
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		lastActionTime = 0;
		// While auto-paging, releasing any key only stops it and does not also turn or open the
		// menu.
		if (autoPlaying) {
			autoPlaying = false;
		} else if (keyCode == nextKeyCode) {
			nextPage();
		} else if (keyCode == prevKeyCode) {
			previousPage();
		} else if (keyCode == menuKeyCode) {
			toggleMenu();
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * 長押しの後、指を離すまでのイベントを吸収する。
	 */
	boolean handleTouchEvent(final MotionEvent event) {
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchHandlerEnabled = false;
		}
		// Always consumes the event, so the release that ends a long press cannot also count as a
		// tap.
		return true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The detector sees every event first so onLongPress can fire; its other callbacks return
		// false, so normal taps fall through.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		if (touchHandlerEnabled) {
			return handleTouchEvent(event);
		}
		if (autoPlaying && event.getAction() == MotionEvent.ACTION_UP) {
			autoPlaying = false;
			return true;
		}
		final float x = event.getX();
		final float y = event.getY();
		// Down only records the start point; every other action before up is swallowed and the
		// decision is made on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = x;
			touchDownY = y;
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (tapMode == 2131034167) {
			// フリック: 右へ払うと次のページ、上へ払うとメニュー。
			final float dx = x - touchDownX;
			final float dy = y - touchDownY;
			// Horizontal movement must dominate and exceed swipeThreshold; otherwise an upward
			// move over the threshold opens the menu and anything smaller does nothing.
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > swipeThreshold) {
				if (dx > 0) {
					nextPage();
				} else {
					previousPage();
				}
			} else if (dy < 0 && Math.abs(dy) > swipeThreshold) {
				toggleMenu();
			}
		} else if (tapMode == 2131034166) {
			// 上部でメニュー、下は左半分で次、右半分で前。
			if (y < viewHeight / 3) {
				toggleMenu();
			} else if (x < viewWidth / 2) {
				nextPage();
			} else {
				previousPage();
			}
		} else if (tapMode == 10) {
			// 片手操作: 近い側の辺からの斜めの帯で分ける。
			float nx = x;
			// nx is the distance to the nearer side edge, so the layout is mirrored and works the
			// same for either hand.
			if (nx > viewWidth / 2) {
				nx = viewWidth - nx;
			}
			// Boundaries are two slanted lines rising from the bottom corners with slopes TAN_60
			// and TAN_30: above the steeper line turns forward, between them opens the menu, below
			// the shallower one turns back.
			if (y < viewHeight - nx * PagingConfirmActivity.TAN_60) {
				nextPage();
			} else if (y < viewHeight - nx * PagingConfirmActivity.TAN_30) {
				toggleMenu();
			} else {
				previousPage();
			}
		} else if (tapMode == 11) {
			// 左右3列: 左で次、中央でメニュー、右で前。
			final float div3 = viewWidth / 3;
			if (x > div3 * 2) {
				previousPage();
			} else if (x > div3) {
				toggleMenu();
			} else {
				nextPage();
			}
		} else {
			// 上部でメニュー、下部の左端で次、右端で前。
			if (y < viewHeight / 3) {
				toggleMenu();
			} else if (y > viewHeight * 2 / 3) {
				if (x > viewWidth * 2 / 3) {
					previousPage();
				} else if (x < viewWidth / 3) {
					nextPage();
				}
			}
		}
		return true;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(final MotionEvent e) {
		// The flag blocks a second long press and makes onTouchEvent swallow the rest of this
		// gesture until release.
		if (findOnTap && !touchHandlerEnabled) {
			touchHandlerEnabled = true;
			showWordSearch((int) e.getX(), (int) e.getY(), false);
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		return false;
	}

	/**
	 * 指定位置の文字を返す。範囲外は null、余白や挿絵は ""。
	 */
	protected String charAtPoint(final float x, final float y) {
		try {
			float dx = x;
			int page = pageIndex;
			if (twoPageMode) {
				// In a spread the right half shows pageIndex, so its x is shifted back to
				// single-page coordinates; the left half shows the next page only when the right
				// side is in use.
				if (x >= pageSplit) {
					if (!showSecondPage) {
						return null;
					}
					dx -= pageSplit;
				} else {
					if (!showFirstPage) {
						return null;
					}
					if (showSecondPage) {
						page++;
					}
				}
			}
			// Example: pageSplit 480, leftMargin 20, pitch 40, x 380 gives (480 - 20 - 380) / 40 =
			// 2, the third column from the right.
			final int column = (int) ((pageSplit - leftMargin - dx) / columnPitch);
			// Rows use the unscaled-by-state charWidth, so on a column laid out with charPitch the
			// hit row can drift from the drawn glyph near its end.
			final int index = (int) ((y - topMargin) / charWidth);
			if (column < 0 || index < 0) {
				return "";
			}
			final BookPage entry = (BookPage) pages.get(page);
			if (entry.hasPath()) {
				return "";
			}
			final ArrayList<PageLine> lineList = entry.lines;
			if (column >= lineList.size()) {
				return null;
			}
			final String target = lineList.get(column).text;
			if (target == null || index >= target.length()) {
				return null;
			}
			// Any exception, such as an index past pages while loading, falls through to the null
			// return below.
			return String.valueOf(target.charAt(index));
		} catch (final Exception e) {
		}
		return null;
	}

	// ----------------------------------------------------------------- 単語検索

	/**
	 * 単語検索のポップアップを出す。manual でなければ (x, y) の文字を入力欄に入れる。
	 */
	public void showWordSearch(final int x, final int y, final boolean manual) {
		String word = "";
		if (!manual) {
			// A blank or unknown point ends the long-press mode so the next tap is handled
			// normally.
			word = charAtPoint(x, y);
			if (word == null || word.length() == 0) {
				touchHandlerEnabled = false;
				return;
			}
		}
		// While the popup is open, each further long press adds its character to the input, so a
		// word can be built one char at a time.
		if (searchShowing) {
			searchInput.append(word);
			return;
		}
		updatePosition();
		final Context c = getContext();
		final LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.DKGRAY);
		searchInput = new EditText(c);
		searchInput.setSingleLine(true);
		searchInput.setText(word);
		layout.addView(searchInput);
		final LinearLayout row1 = new LinearLayout(c);
		addButton(row1, "BS", new BackspaceClickListener(this));
		addButton(row1, "意味", new AppendMeaningClickListener(this));
		addButton(row1, "読み", new AppendReadClickListener(this));
		addButton(row1, "ルビ", new RubySearchClickListener(this));
		layout.addView(row1);
		final LinearLayout row2 = new LinearLayout(c);
		addButton(row2, "Web", new WebSearchClickListener(this));
		addButton(row2, "検索", new SearchIntentClickListener(this));
		addButton(row2, "共有", new ShareClickListener(this));
		addButton(row2, "閉じる", new DismissClickListener(this));
		layout.addView(row2);

		// Both query fields start as the picked word; the button listeners read or change them
		// later.
		lastQuery = word;
		pendingQuery = word;
		searchPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		searchPopup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		searchPopup.setOutsideTouchable(true);
		searchPopup.setOnDismissListener(new SearchDismissListener(this));
		searchShowing = true;
		// タップ位置を隠さないよう上下の空いている側に出す。
		searchPopup.showAtLocation(this, y > viewHeight / 2 ? Gravity.TOP : Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Zero width with weight 1 gives every button in a row an equal share of the width.
	 */
	private static void addButton(final LinearLayout row, final String label, final android.view.View.OnClickListener l) {
		final Button b = new Button(row.getContext());
		b.setText(label);
		b.setOnClickListener(l);
		row.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	// ----------------------------------------------------------------- テキスト検索

	void clearSearch() {
		// A null searchText turns off the highlight in drawColumn; the position is reset to the
		// top of the current page.
		searchText = null;
		searchPage = pageIndex;
		searchLine = 0;
		searchChar = 0;
		// Skips the redraw while pages are loading or after the view is destroyed.
		if (pagesLoaded && !destroyed) {
			drawPage();
		}
	}

	/**
	 * from の次の文字の位置を返す。行・ページをまたぐ。最後まで来たら character が null、
	 * 挿絵のページに当たったら line が負になる。
	 */
	SearchPosition nextSearchPosition(final SearchPosition from, final BookPage page,
			final ArrayList<PageLine> lines, final String lineText) {
		// The copy starts at from's coordinates, so an early return reports from's position with
		// no character set.
		final SearchPosition next = new SearchPosition(this);
		next.page = from.page;
		next.line = from.line;
		next.index = from.index;
		int p = from.page;
		int line = from.line;
		int index = from.index + 1;
		ArrayList<PageLine> current = lines;
		String text = lineText;
		// Null or exhausted text moves on; an empty line also fails the check at index 0 and is
		// skipped. Example: at index 1 of "あい" the search moves to index 0 of the next line, or of
		// the next page when this was the last line.
		while (text == null || index >= text.length()) {
			index = 0;
			line++;
			while (line >= current.size()) {
				p++;
				line = 0;
				if (p >= pages.size()) {
					return next;
				}
				final BookPage e = (BookPage) pages.get(p);
				// A picture page stops the walk with line -1 rather than searching across it.
				if (e.hasPath()) {
					next.line = -1;
					return next;
				}
				current = e.lines;
			}
			text = current.get(line).text;
		}
		next.page = p;
		next.line = line;
		next.index = index;
		next.character = String.valueOf(text.charAt(index));
		return next;
	}

	// ----------------------------------------------------------------- 挿絵

	/**
	 * 表示中の挿絵のページ。挿絵が無ければ null。
	 */
	int[] getSpreadPages() {
		final ArrayList<Integer> shown = new ArrayList<Integer>();
		if (twoPageMode) {
			if (showSecondPage) {
				shown.add(pageIndex);
			}
			if (showFirstPage) {
				// Same page choice as drawSides: the left side shows the next page only when the
				// right side is shown.
				shown.add(showSecondPage ? pageIndex + 1 : pageIndex);
			}
		} else {
			shown.add(pageIndex);
		}
		final ArrayList<Integer> images = new ArrayList<Integer>();
		for (final Integer i : shown) {
			if (i < pages.size() && ((BookPage) pages.get(i)).hasPath()) {
				images.add(i);
			}
		}
		if (images.isEmpty()) {
			return null;
		}
		final int[] result = new int[images.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = images.get(i);
		}
		return result;
	}

	/**
	 * 挿絵をページに収まる大きさの scale 倍で読み込む。挿絵でなければ null。
	 */
	Bitmap renderPage(final int index, final float scale) {
		if (index < 0 || index >= pages.size()) {
			return null;
		}
		final BookPage entry = (BookPage) pages.get(index);
		if (!entry.hasPath()) {
			return null;
		}
		Bitmap original = null;
		if (bookFile != null) {
			// For a plain file the picture path is resolved against the book file's path; for an
			// archive, against the entry's path inside it.
			original = BitmapFactory.decodeFile(entry.resolvePath(bookFile.getAbsolutePath()));
		} else {
			ZipArchive zip = null;
			InputStream in = null;
			try {
				// The archive is reopened on every call and closed in finally, so no handle
				// outlives the render even if decoding fails.
				zip = new ZipArchive(archivePath, "MS932");
				final ArchiveEntry e = zip.getEntry(entry.resolveRelativePath(archiveEntry));
				if (e != null) {
					in = zip.getInputStream(e);
					original = BitmapFactory.decodeStream(in);
				}
			} catch (final IOException e) {
				DebugLog.logError();
			} finally {
				DialogUtil.closeQuietly(in);
				ZipArchive.closeQuietly(zip);
			}
		}
		if (original == null) {
			return null;
		}
		// 大きい画像は縮め、fitSashie なら小さい画像も広げてページに合わせる。
		float fit = Math.min((float) pageSplit / original.getWidth(), (float) viewHeight / original.getHeight());
		if (fit > 1 && !fitSashie) {
			fit = 1;
		}
		fit *= scale;
		// At least one pixel each way, since createScaledBitmap rejects a zero size.
		final int w = Math.max(1, (int) (original.getWidth() * fit));
		final int h = Math.max(1, (int) (original.getHeight() * fit));
		final Bitmap scaled = Bitmap.createScaledBitmap(original, w, h, true);
		// createScaledBitmap can return the source itself when the size is unchanged, so the
		// original is recycled only when a new bitmap was made.
		if (scaled != original) {
			original.recycle();
		}
		return scaled;
	}

	/**
	 * 挿絵をスクロールできるポップアップで表示する。
	 */
	void showBitmap(final Bitmap bitmap) {
		final BitmapScrollView view = new BitmapScrollView(getContext(), bitmap);
		final PopupWindow popup = new PopupWindow(view, viewWidth, viewHeight, true);
		popup.setBackgroundDrawable(new ColorDrawable(bgColor));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupDismissListener(this, view));
		// Stored so release can dismiss it with the search popup.
		setBitmapPopup(popup);
		popup.showAtLocation(this, Gravity.CENTER, 0, 0);
	}

	void setBitmapPopup(final PopupWindow popup) {
		bitmapPopup = popup;
	}
}
