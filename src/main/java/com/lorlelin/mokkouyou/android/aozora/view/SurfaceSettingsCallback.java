/*
 * Applies the user's preferences to the reader each time its drawing surface changes, then either
 * starts page loading or redraws. surfaceChanged copies sizes, colours and flags into the reader's
 * fields. It then rebuilds, in order, the paints, the two-page split, the shared line-break and
 * rotation character sets, the background bitmap and rectangle, and the clock task. pagesLoaded
 * decides whether a new PageLoadTask starts or the current page is simply drawn. surfaceCreated
 * and surfaceDestroyed only set the destroyed flag, and surfaceDestroyed also releases the
 * reader's resources.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.FontLoader;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.File;
import java.util.ArrayList;

final class SurfaceSettingsCallback implements SurfaceHolder.Callback {

	final BookReaderView reader;

	/**
	 * Passed only to the PageLoadTask started below; every other step works on reader.
	 */
	private final BookReaderView loadReader;


	SurfaceSettingsCallback(BookReaderView reader, BookReaderView loadReader) {
		this.reader = reader;
		this.loadReader = loadReader;
	}


	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		DebugLog.log();

		// 画面設定を読込み

		reader.fontSize = reader.preferences.getInt("strSize", 20);
		reader.rubySize = reader.preferences.getInt("rubySize", 15);
		reader.columnGap = reader.preferences.getInt("marginSize", 3);
		reader.fontScalePercent = reader.preferences.getInt("strMarginSize", 0);

		// One typeface serves both the body and the ruby paints.
		Typeface typeface = FontLoader.load(reader.preferences);

		reader.textPaint.setAntiAlias(true);
		reader.textPaint.setTextSize(reader.fontSize);
		reader.textPaint.setColor(reader.preferences.getInt("fontColor", Color.BLACK));
		reader.textPaint.setTypeface(typeface);

		reader.rubyPaint.setAntiAlias(true);
		reader.rubyPaint.setTextSize(reader.rubySize);
		reader.rubyPaint.setColor(reader.preferences.getInt("rubyColor", Color.BLACK));
		reader.rubyPaint.setTypeface(typeface);

		// With bold on, copies of the two paints get fake bold, so textPaint and rubyPaint stay
		// regular. With bold off, the reader paints are the same objects, so a later change to
		// either shows in both.
		if (reader.preferences.getBoolean("use_bold", true)) {
			reader.readerTextPaint = new Paint(reader.textPaint);
			reader.readerTextPaint.setFakeBoldText(true);
			reader.readerRubyPaint = new Paint(reader.rubyPaint);
			reader.readerRubyPaint.setFakeBoldText(true);
		} else {
			reader.readerTextPaint = reader.textPaint;
			reader.readerRubyPaint = reader.rubyPaint;
		}

		reader.viewWidth = w;
		// Two-page mode needs both the view's capability flag and the preference. Each half is w /
		// 2 wide, for example 540 on a 1080 px surface, while single-page mode uses the whole
		// width.
		if (reader.twoPageCapable && reader.preferences.getBoolean("useMihiraki", false)) {
			// 見開き
			reader.twoPageMode = true;
			reader.pageSplit = w / 2;
			if (reader.preferences.getBoolean("useMihirakiLine", true)) {
				// The divider paint is created only when the divider line is enabled.
				reader.mihirakiPaint = new Paint();
				reader.mihirakiPaint.setColor(Color.GRAY);
				reader.mihirakiPaint.setStrokeWidth(1.0f);
			}
			reader.showFirstPage = reader.preferences.getBoolean("useMihirakiLeft", true);
			reader.showSecondPage = reader.preferences.getBoolean("useMihirakiRight", true);
		} else {
			reader.twoPageMode = false;
			reader.pageSplit = w;
		}
		reader.viewHeight = h;

		// 時計用ペイント
		reader.clockPaint.setAntiAlias(true);
		// The clock uses the ruby size and the body colour, so it must come after textPaint is set
		// up.
		reader.clockPaint.setTextSize(reader.rubySize);
		reader.clockPaint.setColor(reader.textPaint.getColor());
		reader.clockPaint.setTypeface(Typeface.MONOSPACE);

		// 各種フラグ
		reader.parseStyles = reader.preferences.getBoolean("jisage", true);
		reader.kinsokuEnabled = reader.preferences.getBoolean("kinsoku", true);
		reader.compressPunctuation = reader.preferences.getBoolean("kinsokuAdjust", true);
		// Hanging two characters holds only when punctuation compression is also on.
		// noLineStartChars is static and shared by every reader, so the next add or remove changes
		// it for all instances; the middle dot is removed only when kinsoku and the exclude option
		// are both on.
		reader.kinsokuHangTwo = reader.preferences.getBoolean("kinsokuAdjust2", false) && reader.compressPunctuation;
		// 禁則時に「・」を除外する
		if (reader.kinsokuEnabled && reader.preferences.getBoolean("kinsokuExclude", false))
			BookReaderView.noLineStartChars.remove('・');
		else
			BookReaderView.noLineStartChars.add('・');
		reader.convertBouten = reader.preferences.getBoolean("bouten", true);
		reader.saveShioriBack = reader.preferences.getBoolean("saveShioriBack", false);
		reader.replaceGaijiFlag = reader.preferences.getBoolean("parseJisX", false);

		reader.replaceExclamations = reader.preferences.getBoolean("replaceKantan", false);
		reader.stripNotes = reader.preferences.getBoolean("removeTag", false);
		reader.collectRuby = reader.preferences.getBoolean("listing_ruby", true);
		reader.collectChapters = reader.preferences.getBoolean("listing_midashi", true);
		reader.skipHeader = reader.preferences.getBoolean("ignoreCharBlock", true);
		reader.skipBeforeShiori = reader.preferences.getBoolean("kidoku", false);
		reader.wrapText = reader.preferences.getBoolean("rubyMawarikomi", true);
		reader.imageQuality = reader.preferences.getInt("imageQuality", 2131099744);
		reader.fitSashie = reader.preferences.getBoolean("fitSashie", true);
		// The swipe threshold defaults to a third of the surface width; for example, 360 on a 1080
		// px surface.
		reader.swipeThreshold = reader.preferences.getInt("flickLength", w / 3);
		reader.tapMode = reader.preferences.getInt("paging", 2131034165);
		reader.nextKeyCode = reader.preferences.getInt("keyNext", KeyEvent.KEYCODE_DPAD_LEFT);
		reader.prevKeyCode = reader.preferences.getInt("keyPrev", KeyEvent.KEYCODE_DPAD_RIGHT);
		reader.menuKeyCode = reader.preferences.getInt("keyMenu", KeyEvent.KEYCODE_DPAD_UP);
		reader.findOnTap = reader.preferences.getBoolean("findOnTap", true);
		reader.useKeyRepeat = reader.preferences.getBoolean("useKeyRepeat", false);
		reader.keyRepeatTerm = reader.preferences.getInt("keyRepeatTerm", 400);
		reader.mergeRuby = reader.preferences.getBoolean("concatRuby", true);

		BookReaderView.loadRotateChars(reader.preferences);
		// With the option on, the three opening angle brackets are added to noLineEndChars and the
		// three closing ones to noLineStartChars. With it off, all six are removed, so turning the
		// option off undoes the additions.
		if (reader.preferences.getBoolean("convertYamakakko", false)) {

			BookReaderView.noLineEndChars.add('<');
			BookReaderView.noLineEndChars.add('≪');
			BookReaderView.noLineEndChars.add('＜');

			BookReaderView.noLineStartChars.add('>');
			BookReaderView.noLineStartChars.add('≫');
			BookReaderView.noLineStartChars.add('＞');
		} else {
			BookReaderView.noLineEndChars.remove('<');
			BookReaderView.noLineEndChars.remove('≪');
			BookReaderView.noLineEndChars.remove('＜');

			BookReaderView.noLineStartChars.remove('>');
			BookReaderView.noLineStartChars.remove('≫');
			BookReaderView.noLineStartChars.remove('＞');
		}
		// With loadRotateChars above, half-width characters are in either rotateChars or gimonSet,
		// not both.
		if (reader.preferences.getBoolean("rotateHalfChar", false)) {
			// 半角文字の90度回転を有効にしている場合
			BookReaderView.gimonSet.clear();
		} else {
			// clear() above empties the whole set, not only the half-width characters; the ⁉ step
			// below then adds or removes that one character on its own.
			BookReaderView.gimonSet.addAll(BookReaderView.halfCharSet);
		}
		if (reader.preferences.getBoolean("kantanGimon", false))
			BookReaderView.gimonSet.add("⁉");
		else
			BookReaderView.gimonSet.remove("⁉");

		// The margin becomes 10 when the keep option is on and 0 otherwise.
		reader.yohaku = reader.preferences.getBoolean("keep_yohaku", true) ? 10 : 0;
		reader.yohakuPage = reader.preferences.getBoolean("keep_yohaku_page", true);

		reader.centerRuby = reader.preferences.getBoolean("ruby_adjust", true);
		reader.alignRuby = reader.preferences.getBoolean("ruby_overlap", true);

		// Runs after all the sizes, paints and flags above are in place.
		reader.updateLayoutMetrics();

		// 背景画像指定があれば読込む
		String wallpaper = reader.preferences.getString("wallpaperPath", null);
		// A missing or unreadable file skips this whole step without a message and leaves
		// reader.wallpaper unchanged.
		if (wallpaper != null) {
			File wallpaperFile = new File(wallpaper);
			if (wallpaperFile.exists() && wallpaperFile.canRead()) {
				Bitmap.Config config;
				// The image-quality codes choose the bitmap format: two codes give RGB_565, one
				// gives ARGB_4444, and every other value gives ARGB_8888.
				if (reader.imageQuality == 2131099728 || reader.imageQuality == 2131034176) {
					config = Bitmap.Config.RGB_565;
				} else if (reader.imageQuality == 2131034177) {
					config = Bitmap.Config.ARGB_4444;
				} else {
					config = Bitmap.Config.ARGB_8888;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = config;
				reader.wallpaper = BitmapFactory.decodeFile(wallpaper, options);
				// decodeFile returns null when decoding fails; that case shows a toast and clears
				// the wallpaper.
				if (reader.wallpaper != null && !reader.wallpaper.isRecycled()) {
					// In two-page mode with this option on, the image is stretched over the left
					// half and a mirrored copy over the right half. For example, on 1080 px the
					// rectangles span 0 to 540 and 540 to 1080.
					if (reader.twoPageMode && reader.preferences.getBoolean("useMihirakiTwoPage", true)) {
						int origW = reader.wallpaper.getWidth();
						int origH = reader.wallpaper.getHeight();
						Bitmap bitmap = Bitmap.createBitmap(reader.viewWidth, reader.viewHeight, config);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawBitmap(reader.wallpaper, null, new Rect(0, 0, reader.pageSplit, reader.viewHeight), null);
						Matrix matrix = new Matrix();
						// preScale(-1, 1) flips the copy horizontally, and createBitmap applies
						// the flip with filtering.
						matrix.preScale(-1.0f, 1.0f);
						Bitmap mirror = Bitmap.createBitmap(reader.wallpaper, 0, 0, origW, origH, matrix, true);
						canvas.drawBitmap(mirror, null, new Rect(reader.pageSplit, 0, reader.viewWidth, reader.viewHeight), null);
						// Once drawn into the composed bitmap, the decoded original and the mirror
						// are recycled, and the composed bitmap becomes the wallpaper.
						if (reader.wallpaper != null && !reader.wallpaper.isRecycled()) {
							reader.wallpaper.recycle();
							reader.wallpaper = null;
						}
						if (mirror != null && !mirror.isRecycled())
							mirror.recycle();
						reader.wallpaper = bitmap;
					} else {
						// Otherwise the image is stretched once to the full surface size, and the
						// decoded original is recycled.
						Bitmap bitmap = Bitmap.createBitmap(reader.viewWidth, reader.viewHeight, config);
						new Canvas(bitmap).drawBitmap(reader.wallpaper, null, new Rect(0, 0, reader.viewWidth, reader.viewHeight), null);
						if (reader.wallpaper != null && !reader.wallpaper.isRecycled()) {
							reader.wallpaper.recycle();
							reader.wallpaper = null;
						}
						reader.wallpaper = bitmap;
					}
				} else {
					ToastHelper.makeText(reader.getContext(), "壁紙の読込失敗", Toast.LENGTH_SHORT).show();
					reader.wallpaper = null;
				}
			}
		}

		// 背景色の指定
		reader.pageRect = new Rect(0, 0, reader.viewWidth, reader.viewHeight);
		// pageRect and bgPaint are rebuilt on every change so they match the new surface size.
		reader.bgColor = reader.preferences.getInt("bgColor", Color.WHITE);
		reader.bgPaint = new Paint();
		reader.bgPaint.setColor(reader.bgColor);
		reader.bgPaint.setStyle(Style.FILL);

		reader.loadPreferences(reader.preferences);

		// 時計表示タスク作成
		boolean showClock = reader.preferences.getBoolean("disp_time", false);
		boolean convertClock = reader.preferences.getBoolean("disp_time_easy", true);
		// The clock task and its position are rebuilt on every size change. The previous task's
		// pending tick is removed first.
		if (reader.clockTask != null)
			reader.clockTask.stop();
		// The clock shows only when both the page margin option and the clock option are on; the
		// tick of any earlier task has already been stopped.
		reader.clockTask = new ClockDisplayTask(reader, reader.yohakuPage && showClock, convertClock);
		// clockY is the last pixel row, for example 1919 on a 1920 px surface; adding 0.5 before
		// the cast rounds the value.
		reader.clockY = (int) (reader.viewHeight - 1 + 0.5f);
		int colHeight = (int) (reader.clockPaint.descent() - reader.clockPaint.ascent() + 0.5f);
		// In two-page mode this is the start of the right half plus fontSize, for example 540 + 20
		// = 560 on 1080 px; in single-page mode it is 0 + fontSize.
		reader.clockX = reader.viewWidth - reader.pageSplit + reader.fontSize;
		// The clock rectangle is five text sizes wide and one text line tall, ending at clockY;
		// for example, size 15 gives a width of 75.
		reader.clockRect = new Rect(reader.clockX, reader.clockY - colHeight, reader.clockX + (int) (reader.clockPaint.getTextSize() * 5 + 0.5f), reader.clockY);
		reader.clockTask.start();

		// Before pages are loaded, the list is emptied or created, and any running load task is
		// cancelled and replaced by a new PageLoadTask. After loading, the existing pages are just
		// redrawn with the new settings.
		if (!reader.pagesLoaded) {
			if (reader.pages != null)
				reader.pages.clear();
			else
				reader.pages = new ArrayList<BookPage>();
			if (reader.loadTask != null) {
				reader.loadTask.cancel(true);
				reader.loadTask = null;
			}
			reader.loadTask = new PageLoadTask(loadReader);
			reader.loadTask.execute();
		} else {
			reader.drawPage();
		}
	}


	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		DebugLog.log();

		// Only resets the flag; all setup waits for surfaceChanged, which Android calls after
		// creation.
		reader.destroyed = false;
	}


	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		DebugLog.log();

		reader.destroyed = true;

		// The flag is set before resources are released.
		reader.releaseResources();
	}

}
