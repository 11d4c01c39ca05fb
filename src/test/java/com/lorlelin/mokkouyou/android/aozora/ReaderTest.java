/*
 * Drives the text reader end to end under Robolectric: each test writes a book into a temporary
 * folder that stands as external storage, starts ReadingActivity or ReadHActivity with the extras
 * the app passes, and waits until the BookReaderView has paged the whole book. It then works the
 * reader with touches, keys, menu picks and dialog buttons. Results are checked on the reader's
 * fields, on private page and line fields read by reflection, on the bookmark provider and
 * preferences, and on pixels of the frame FrameSurfaceView keeps. The helpers share the
 * controller, reader, width and height fields, so open must come before touch, key, menu, find or
 * longTap, and a test that opens a second book destroys the first controller beforehand.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadHActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadingActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ShioriListActivity;
import com.lorlelin.mokkouyou.android.aozora.view.BookReaderView;
import com.lorlelin.mokkouyou.android.aozora.view.VerticalTextView;

/**
 * The text reader, started as the app starts it, on files the tests write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
	/**
	 * Bookmark rows live behind this content URI; shiori() queries it with a path selection.
	 */
	static final Uri SHIORI = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
	/**
	 * The character the tests expect in place of the gaiji note that book() writes; find looks for
	 * it after a full-width space, as the line starts.
	 */
	static final String GAIJI = "\u6318";

	/**
	 * Each test gets a fresh folder, which setUp makes the storage root, so books, pic.png and
	 * zips never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SharedPreferences prefs;
	/**
	 * Set by open; a test calls pause, stop and destroy on it before opening another book.
	 */
	ActivityController<? extends ReadingActivity> controller;
	/**
	 * The SurfaceView found in the activity's window by open, cast to BookReaderView; every input
	 * helper dispatches to it.
	 */
	BookReaderView reader;
	/**
	 * The surface size in pixels handed to FrameSurfaceView.create; 720 x 1280 matches the 360 x
	 * 640 dp qualifier at xhdpi, two pixels per dp. The landscape test swaps both before open.
	 */
	int width = 720;
	int height = 1280;

	@Before
	public void setUp() {
		// Points external storage at the temporary folder, the same root book() writes into.
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With this on, the gaiji note becomes its character; the layout test turns it off and
		// expects the character to be gone.
		prefs.edit().putBoolean("parseJisX", true).commit();
	}

	/** A Shift_JIS book: title, author, two headings, ruby, a gaiji note, and text for more than three pages. */
	File book(String name, String charset) throws Exception {
		// Line one is read as the title and line two as the author; the layout test counts on the
		// first heading being line index 3 of page 0.
		StringBuilder b = new StringBuilder("吾輩は猫である\r\n夏目漱石\r\n\r\n");
		// A heading note with an indent of three; the asserts expect three full-width spaces
		// before 一 and, with jisage off, none.
		b.append("［＃３字下げ］一［＃「一」は中見出し］\r\n");
		b.append("　｜吾輩《わがはい》は猫である。名前はまだ無い。\r\n");
		b.append("　※［＃「てへん＋劣」、第3水準1-84-77］の字。\r\n");
		// The same words in a bold block and then plain, so the first test can compare the ink of
		// two columns holding equal text.
		b.append("［＃ここから太字］\r\n　太字の行。\r\n［＃ここで太字終わり］\r\n　太字の行。\r\n");
		// Seventy long lines give more than three pages at the default font size.
		for (int i = 0; i < 70; i++) {
			// A second heading partway through, so chapterTitles has two entries and the heading
			// list's item 1 is 二.
			if (i == 40) {
				b.append("［＃３字下げ］二［＃「二」は中見出し］\r\n");
			}
			// An illustration note naming pic.png, which is written into the same folder below so
			// the reader can load it.
			if (i == 50) {
				b.append("［＃挿絵（pic.png）入る］\r\n");
			}
			b.append(i == 60 ? "　掌に載せられてスーと持ち上げられた。" : "　どこで生れたかとんと見当がつかぬ。何でも薄暗いじめじめした所でニャーニャー泣いていた事だけは記憶している。")
					.append("\r\n");
		}
		File f = new File(tmp.getRoot(), name);
		// Encoded in the charset given, MS932 or UTF-8, which lets tests check both detection and
		// an explicit encoding.
		Files.write(f.toPath(), b.toString().getBytes(charset));
		// A 200 x 100 solid red image; the menu test expects red at the centre of both the page
		// and the zoom popup.
		Bitmap pic = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		pic.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "pic.png"));
		pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The intent as SettingBaseActivity.startTextReader builds it. */
	static Intent readIntent(Class<? extends ReadingActivity> cls, File file, int page, int line, int index, String encode,
			boolean horizontal) {
		// Tests pass -1 for text_line and text_index and a null encode so the reader chooses the
		// encoding itself; horizontal picks the row layout.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("orientation", 1)
				.putExtra("file", file.getAbsolutePath()).putExtra("fileStartPage", page).putExtra("text_line", line)
				.putExtra("text_index", index).putExtra("text_encode", encode).putExtra("horizontal", horizontal);
	}

	/** Starts the reader, lays out its surface and waits until every page is laid out. */
	BookReaderView open(Intent intent) throws Exception {
		// Reads the activity class from the intent, so intents captured from the launcher or
		// bookmark list open the same way as ones built here.
		@SuppressWarnings("unchecked")
		Class<? extends ReadingActivity> cls = (Class<? extends ReadingActivity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start and resume, so the window and its views exist when searched.
		controller = Robolectric.buildActivity(cls, intent).setup();
		reader = (BookReaderView) surface(controller.get().getWindow().getDecorView());
		// Gives the surface its size; no pages are laid out before this.
		FrameSurfaceView.create(reader, width, height);
		// Waits at most 1500 rounds; each round sleeps 20 ms, so the bound is at least 30 seconds
		// before the assert below fails the test.
		for (int i = 0; i < 1500 && !reader.pagesLoaded; i++) {
			settle();
		}
		// One more round lets anything posted after pagesLoaded turns true run before the test
		// looks at pages or frames.
		settle();
		assertTrue(reader.pagesLoaded);
		return reader;
	}

	/**
	 * Depth-first: returns the first SurfaceView in child order, the view itself when it is one,
	 * and null when the tree holds none.
	 */
	static View surface(View view) {
		if (view instanceof SurfaceView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = surface(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Drains the main looper, sleeps to let work on other threads move on, and drains again to run
	 * whatever that work posted.
	 */
	static void settle() throws Exception {
		ShadowLooper.idleMainLooper();
		Thread.sleep(20);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Down, a move at the midpoint and up, 20 ms apart; equal start and end points make a tap,
	 * different ones a flick.
	 */
	void touch(float x, float y, float x2, float y2) throws Exception {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/**
	 * Both events carry no repeat count, so each call is one separate press.
	 */
	void key(int code) throws Exception {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	/**
	 * Settles after the click so the dialog's handler has run before the caller asserts.
	 */
	static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		settle();
	}

	/** Taps the top third, which opens the reader menu in the default paging mode, and picks an item. */
	void menu(int item) throws Exception {
		// A tap at x 360, y 50, inside the top third of the 1280 px height.
		touch(width / 2, 50, width / 2, 50);
		// Takes the menu as the newest dialog, so no other dialog may open between the tap and the
		// pick.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(item);
		settle();
	}

	/** The text of each line of a page (the view package keeps it from other packages). */
	@SuppressWarnings("unchecked")
	static List<String> lines(Object page) throws Exception {
		List<String> texts = new ArrayList<String>();
		// A page with no lines list gives an empty list rather than failing.
		if (field(page, "lines") == null) {
			return texts;
		}
		for (Object line : (List<Object>) field(page, "lines")) {
			texts.add((String) field(line, "text"));
		}
		return texts;
	}

	/**
	 * Walks up from the object's class to the first class declaring the name; when none does, the
	 * loop ends at the root class and getDeclaredField throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Class<?> c = o.getClass();
		while (c.getSuperclass() != null && !hasField(c, name)) {
			c = c.getSuperclass();
		}
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Looks only at fields declared on this class, not inherited ones; field walks the hierarchy
	 * itself.
	 */
	static boolean hasField(Class<?> c, String name) {
		for (Field f : c.getDeclaredFields()) {
			if (f.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Counts the pixels in the rectangle darker than light grey. */
	static int ink(Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = Math.max(0, left); x < Math.min(b.getWidth(), right); x++) {
			for (int y = Math.max(0, top); y < Math.min(b.getHeight(), bottom); y++) {
				int p = b.getPixel(x, y);
				if (Color.red(p) + Color.green(p) + Color.blue(p) < 300) {
					n++;
				}
			}
		}
		return n;
	}

	/** The page and line holding text, or null. */
	int[] find(String text) throws Exception {
		// Scans pages in order and lines in order, returning the first line whose text contains
		// the string as {page, line}; lines with no text are skipped.
		for (int p = 0; p < reader.pages.size(); p++) {
			List<String> lines = lines(reader.pages.get(p));
			for (int l = 0; l < lines.size(); l++) {
				if (lines.get(l) != null && lines.get(l).contains(text)) {
					return new int[] { p, l };
				}
			}
		}
		return null;
	}

	@Test
	public void opensShiftJisTextInVerticalPagesWithRubyHeadingsAndGaiji() throws Exception {
		// Starts on page 0 with no saved line or index and no encoding, as when a file is first
		// picked.
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));

		assertTrue(reader.pages.size() >= 3);
		assertEquals("吾輩は猫である", reader.bookTitle);
		// The first page's string form is the book's title.
		assertEquals("吾輩は猫である", reader.pages.get(0).toString());
		List<String> first = lines(reader.pages.get(0));
		// The ruby markers are gone from the line text; only the base text stays.
		int rubyLine = first.indexOf("　吾輩は猫である。名前はまだ無い。");
		assertTrue(first.toString(), rubyLine > 0);
		assertEquals("わがはい", ((Map<?, ?>) field(((List<?>) field(reader.pages.get(0), "lines")).get(rubyLine), "annotations")).get(1));
		assertNotNull("the gaiji note is replaced by its character", find("　" + GAIJI + "の字。"));
		// Every ［＃ note has been consumed or removed, not shown as text.
		assertEquals(null, find("［＃"));
		assertEquals(2, reader.chapterTitles.size());

		// drawn right to left, top to bottom: the title stands in the rightmost column, at the top
		Bitmap frame = FrameSurfaceView.frame(reader);
		// The rightmost 60 px strip has ink near the top for the title and none from 170 to 600
		// px, since the title is short.
		assertTrue(ink(frame, width - 60, 0, width, 160) > 100);
		assertEquals(0, ink(frame, width - 60, 170, width, 600));
		// Ink in the leftmost strip shows the page is filled out to its last column.
		assertTrue(ink(frame, 0, 0, 60, height - 40) > 100);
		// columns 38 px apart from an 18 px margin, the ruby in the 15 px strip right of its base
		int column = width - 18 - 38 * rubyLine;
		assertTrue("the ruby beside its base", ink(frame, column - 15, 0, column, 100) > 20);
		assertEquals("no ruby beside the next line", 0, ink(frame, column - 38 - 15, 0, column - 38, 100));
		// the same words, in bold and plain
		assertEquals(first.get(rubyLine + 2), first.get(rubyLine + 3));
		// The bold column, between 3 and 2 column widths left of the ruby column, must carry over
		// 10 % more ink than the plain one beside it.
		assertTrue(ink(frame, column - 38 * 3, 0, column - 38 * 2, 200) > ink(frame, column - 38 * 4, 0, column - 38 * 3, 200) * 1.1);

		// 62 to a column: the ruby stays at its base on a line whose last 「 moves on, and after a 。 hung on the column before
		controller.pause().stop().destroy();
		File wrap = new File(tmp.getRoot(), "wrap.txt");
		// First line: a space, four あ, 漢字 and 54 あ fill 61 cells, so 「 would take the 62nd and
		// moves on with 鉤」. Second: a space and 61 あ fill the column, 。 hangs past it, and な字
		// starts a new column.
		Files.write(wrap.toPath(), ("　ああああ漢字《かんじ》" + "あ".repeat(54) + "「鉤」\r\n　" + "あ".repeat(61) + "。な字《じ》\r\n").getBytes("MS932"));
		List<?> lines = (List<?>) field(open(readIntent(ReadingActivity.class, wrap, 0, -1, -1, null, false)).pages.get(0), "lines");
		assertEquals("{5=かんじ} {1=じ}", field(lines.get(0), "annotations") + " " + field(lines.get(3), "annotations"));
	}

	@Test
	public void turnsPagesByTapFlickAndBoundKeysWithTheEffectAndEndsOnTheLastPage() throws Exception {
		// Binds volume keys to next and previous and the menu key to the menu, turns key repeat on
		// and sets an animated effect; the numbers are stored as they are.
		prefs.edit().putInt("keyNext", KeyEvent.KEYCODE_VOLUME_DOWN).putInt("keyPrev", KeyEvent.KEYCODE_VOLUME_UP)
				.putInt("keyMenu", KeyEvent.KEYCODE_MENU).putBoolean("useKeyRepeat", true).putInt("effectType", 2131361964).putInt("numberOfAnim", 2).putInt("pagingSpeed", 20).commit();
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));
		Activity activity = controller.get();

		// The book reads right to left, so a tap at the bottom left goes forward.
		touch(50, height - 100, 50, height - 100);
		assertEquals("a tap at the bottom left turns to the next page", 1, reader.pageIndex);
		// Kept as the drawing of page 1 after the effect, for the comparison after the flick
		// below.
		Bitmap frame = FrameSurfaceView.frame(reader);
		touch(width - 50, height - 100, width - 50, height - 100);
		assertEquals(0, reader.pageIndex);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, reader.pageIndex);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, reader.pageIndex);
		// Once keyNext is rebound, the left arrow no longer turns the page.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("the default key is no longer bound", 0, reader.pageIndex);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// A held key: the down event with repeat count 0, then one with repeat count 1 500 ms
		// later; together they leave the reader on page 1.
		reader.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		reader.dispatchKeyEvent(new KeyEvent(t, t + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 1));
		assertEquals("a held key turns pages when key repeat is on", 1, reader.pageIndex);
		reader.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
		key(KeyEvent.KEYCODE_VOLUME_UP);
		// The second press is on page 0 and leaves it there; going back stops at the first page.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, reader.pageIndex);
		key(KeyEvent.KEYCODE_MENU);
		// The reader menu opened by the bound key has 13 items.
		assertEquals(13, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		// flick paging, read again as on a size change
		prefs.edit().putInt("paging", 2131034167).putBoolean("pagingEffect", false).commit();
		// Recreating the surface makes the reader lay out again, as on a size change, and pick up
		// the new paging settings.
		FrameSurfaceView.create(reader, width, height);
		// A flick from x 100 to x 500 goes forward; the reverse flick goes back.
		touch(100, 600, 500, 610);
		assertEquals(1, reader.pageIndex);
		assertTrue("after the effect, the page turned to is drawn", FrameSurfaceView.frame(reader).sameAs(frame));
		touch(500, 600, 100, 610);
		assertEquals(0, reader.pageIndex);

		// the other tap layouts: each one's "next" zone, then its "previous" zone
		int[][] modes = { { 2131034166, width / 4, height / 2, width * 3 / 4, height / 2 }, { 10, width / 2, 100, 50, height - 10 },
				{ 11, 50, height / 2, width - 50, height / 2 } };
		for (int[] m : modes) {
			prefs.edit().putInt("paging", m[0]).commit();
			FrameSurfaceView.create(reader, width, height);
			touch(m[1], m[2], m[1], m[2]);
			assertEquals("paging " + m[0], 1, reader.pageIndex);
			touch(m[3], m[4], m[3], m[4]);
			assertEquals("paging " + m[0], 0, reader.pageIndex);
		}

		// Steps to the last page, then presses next once more to bring up the end dialog.
		while (reader.pageIndex < reader.pages.size() - 1) {
			key(KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(end.isShowing());
		// The neutral button keeps the reader open on the last page; the positive one, after
		// another press, finishes the activity.
		click(end, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(activity.isFinishing());
		assertEquals(reader.pages.size() - 1, reader.pageIndex);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuListsRubyAndHeadingsJumpsSearchesWithHighlightAndGoesBackToTheStart() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));

		menu(5);
		AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText number = (EditText) jump.findViewById(R.id.etPageNum);
		// From 3 the big-back button lands on 1; two single steps make 3, and OK opens page index
		// 2, since the field counts from 1.
		number.setText("3");
		jump.findViewById(R.id.btnBigPrev).performClick();
		assertEquals("1", number.getText().toString());
		jump.findViewById(R.id.btnNext).performClick();
		jump.findViewById(R.id.btnNext).performClick();
		click(jump, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, reader.pageIndex);

		// Ruby list entries read base:ruby.
		menu(3);
		ListView rubies = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("吾輩:わがはい", rubies.getAdapter().getItem(0));

		menu(4);
		AlertDialog headings = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("二", headings.getListView().getAdapter().getItem(1));
		// Picking the second heading jumps to the page holding 二.
		shadowOf(headings).clickOnItem(1);
		assertEquals(find("二")[0], reader.pageIndex);

		// This item goes back to page 0.
		menu(7);
		assertEquals(0, reader.pageIndex);

		// text search: the first hit, highlighted, then "find" again goes on to the next one
		menu(6);
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(search).getView()).setText("持ち上げ");
		click(search, DialogInterface.BUTTON_POSITIVE);
		// An extra settle lets the search and redraw finish before the frame is read.
		settle();
		int[] hit = find("持ち上げ");
		assertEquals(hit[0], reader.pageIndex);
		assertTrue(search.isShowing());
		// The hit's line is the column whose right edge is this x; gold must show in that column
		// and nowhere to its right.
		int column = width - 18 - 38 * hit[1];
		int index = lines((reader.pages.get(hit[0]))).get(hit[1]).indexOf("持ち上げ");
		assertTrue("the hit is highlighted", gold(FrameSurfaceView.frame(reader), column - 38, 0, column, height) > 50);
		assertEquals(0, gold(FrameSurfaceView.frame(reader), column, 0, width, height));
		// Finding again with no further hit closes the dialog.
		click(search, DialogInterface.BUTTON_POSITIVE);
		settle();
		assertFalse("no second hit", search.isShowing());

		// a hit that runs on from a page of one line to the next page
		controller.pause().stop().destroy();
		File pages = new File(tmp.getRoot(), "pages.txt");
		Files.write(pages.toPath(), "題名\r\n［＃改ページ］\r\n　あい\r\n［＃改ページ］\r\n　えお\r\n".getBytes("MS932"));
		open(readIntent(ReadingActivity.class, pages, 0, -1, -1, null, false));
		menu(6);
		search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(search).getView()).setText("い　え");
		click(search, DialogInterface.BUTTON_POSITIVE);
		// The search lands on page index 1, where the hit starts.
		assertEquals(1, reader.pageIndex);
	}

	@Test
	public void savesTheBookmarkFromTheMenuAndOnBackAndThePositionThatResumeReopens() throws Exception {
		// saveShioriBack makes BACK save a bookmark; the effect is off so pages turn at once.
		prefs.edit().putBoolean("pagingEffect", false).putBoolean("saveShioriBack", true).commit();
		File book = book("neko.txt", "MS932");
		open(readIntent(ReadingActivity.class, book, 0, -1, -1, null, false));
		// The left arrow is a default next key here, turning to page index 1.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		menu(2);
		Cursor row = shiori(book);
		assertEquals(1, row.getCount());
		// The asserts tie the bookmark's line to the page index plus one: 2 after one turn, 3
		// after two.
		assertEquals(2, row.getInt(row.getColumnIndex("line")));
		assertEquals(reader.pages.size(), row.getInt(row.getColumnIndex("total_page")));
		assertEquals("吾輩は猫である", row.getString(row.getColumnIndex("title")));
		assertEquals(reader.textLine, row.getInt(row.getColumnIndex("base_line")));
		assertEquals(0, row.getInt(row.getColumnIndex("horizontal")));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		// Only the BACK down event is sent; the row is updated in place, the count stays 1.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		row = shiori(book);
		assertEquals(1, row.getCount());
		assertEquals("BACK saves the bookmark", 3, row.getInt(row.getColumnIndex("line")));

		key(KeyEvent.KEYCODE_DPAD_LEFT);
		List<String> page = lines(reader.pages.get(3));
		controller.pause().stop().destroy();
		// Pausing and stopping wrote the reading position; reading.Line holds the page index
		// itself, 3 here.
		assertEquals(book.getAbsolutePath(), prefs.getString("reading.File", null));
		assertEquals(3, prefs.getInt("reading.Line", -1));
		assertEquals(reader.textLine, prefs.getInt("reading.Text.Line", -1));

		// "resume last reading" on the launcher opens the same page again
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
		list.findViewById(R.id.btnContinue).performClick();
		open(shadowOf(list).getNextStartedActivity());
		assertEquals(3, reader.pageIndex);
		// The page reopens with the same lines, so the resumed layout matches the saved one.
		assertEquals(page, lines(reader.pages.get(3)));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		menu(0);
		assertEquals("save and quit", 3, shiori(book).getInt(shiori(book).getColumnIndex("line")));
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();

		// the bookmark list opens the bookmarked page
		list.findViewById(R.id.btnShiori).performClick();
		// The bookmark list starts from the intent the launcher's bookmark button sent.
		Activity bookmarks = Robolectric.buildActivity(ShioriListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		settle();
		ListView rows = (ListView) bookmarks.findViewById(R.id.ShioriListView);
		// Clicks the first row with a view built by the adapter, as a tap on the row would.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getItemIdAtPosition(0));
		open(shadowOf(bookmarks).getNextStartedActivity());
		assertEquals(2, reader.pageIndex);
	}

	/**
	 * Moves to the first row before returning, so callers read its columns at once; a cursor with
	 * no row would fail there.
	 */
	Cursor shiori(File book) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SHIORI, null, "path = ?",
				new String[] { book.getAbsolutePath() }, null);
		c.moveToFirst();
		return c;
	}

	@Test
	public void landscapeReaderShowsTwoPagesSideBySideAndTheClock() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).putBoolean("useMihiraki", true).putBoolean("disp_time", true).commit();
		// Set before open so the surface is made landscape.
		width = 1280;
		height = 720;
		open(readIntent(ReadHActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));
		Bitmap frame = FrameSurfaceView.frame(reader);
		assertTrue("the first page on the right", ink(frame, width - 60, 0, width, 100) > 100);
		assertTrue("the second page on the left", ink(frame, width / 2 - 60, 0, width / 2, 100) > 100);
		// The clock is drawn near the bottom left of the right-hand page.
		assertTrue("the clock at the right page's bottom left", ink(frame, width / 2 + 20, height - 20, width / 2 + 95, height) > 20);
		// With two pages shown, one press moves by two pages.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, reader.pageIndex);
		// The top-right corner of the right page holds page 2's first character.
		assertEquals(lines(reader.pages.get(2)).get(0).substring(0, 1), charAt(width - 30, 25));
	}

	/** The character under a point, as the word popup takes it. */
	String charAt(float x, float y) throws Exception {
		// Opens the popup at the point, reads its word field and closes it so the next long tap
		// starts fresh.
		ViewGroup popup = longTap(x, y);
		String c = ((EditText) popup.getChildAt(0)).getText().toString();
		button(popup, "閉じる").performClick();
		return c;
	}

	@Test
	public void horizontalReaderLaysTheSameFileOutInRows() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		// The horizontal extra gives a VerticalTextView reader over the same file.
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, true));
		assertTrue(reader instanceof VerticalTextView);
		assertTrue(reader.pages.size() >= 3);
		assertEquals("吾輩は猫である", reader.pages.get(0).toString());
		assertNotNull(find("　" + GAIJI + "の字。"));
		Bitmap frame = FrameSurfaceView.frame(reader);
		// Rows run left to right from the top, so the title fills only the left part of the top
		// row.
		assertTrue("the title stands in the top row, from the left", ink(frame, 0, 50, 170, 90) > 100);
		assertEquals(0, ink(frame, 200, 50, width, 90));
		touch(width - 50, height - 100, width - 50, height - 100);
		assertEquals("a tap at the bottom right turns forward", 1, reader.pageIndex);
		menu(2);
		// The bookmark row records the horizontal layout, and pausing stores it in preferences
		// too.
		Cursor row = shiori(new File(tmp.getRoot(), "neko.txt"));
		assertEquals(1, row.getInt(row.getColumnIndex("horizontal")));
		controller.pause();
		assertTrue(prefs.getBoolean("reading.Text.horizontal", false));
	}

	@Test
	public void readsUtf8AndZipEntriesAndClosesOnAMissingFile() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		File utf8 = book("utf8.txt", "UTF-8");
		// With no encoding given, the UTF-8 file is still read, title intact.
		open(readIntent(ReadingActivity.class, utf8, 0, -1, -1, null, false));
		assertEquals("detected as UTF-8", "吾輩は猫である", reader.bookTitle);
		assertNotNull(find("　" + GAIJI + "の字。"));
		controller.pause().stop().destroy();
		open(readIntent(ReadingActivity.class, utf8, 0, -1, -1, "UTF-8", false));
		assertEquals("吾輩は猫である", reader.bookTitle);
		controller.pause().stop().destroy();

		File zip = new File(tmp.getRoot(), "neko.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("neko/neko.txt"));
		out.write(Files.readAllBytes(book("neko.txt", "MS932").toPath()));
		out.close();
		// A zip book is named by zipfile and zipentry rather than file, and starts on page 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class).putExtra("zipfile", zip.getAbsolutePath())
				.putExtra("zipentry", "neko/neko.txt").putExtra("fileStartPage", 1).putExtra("text_line", -1).putExtra("text_index", -1);
		open(intent);
		assertEquals(1, reader.pageIndex);
		assertNotNull(find("　" + GAIJI + "の字。"));
		controller.pause();
		// The reading position stores the zip path and the entry joined by a bar.
		assertEquals(zip.getAbsolutePath() + "|neko/neko.txt", prefs.getString("reading.File", null));
		controller.stop().destroy();

		// Built with setup only, not open, since no pages ever load: the activity finishes at once
		// with result -900.
		ReadingActivity missing = Robolectric.buildActivity(ReadingActivity.class,
				readIntent(ReadingActivity.class, new File(tmp.getRoot(), "none.txt"), 0, -1, -1, null, false)).setup().get();
		assertTrue(missing.isFinishing());
		assertEquals(-900, shadowOf(missing).getResultCode());
	}

	@Test
	public void layoutFollowsTheFontSizeBackgroundIndentAndListSettings() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		File book = book("neko.txt", "MS932");
		open(readIntent(ReadingActivity.class, book, 0, -1, -1, null, false));
		int pages = reader.pages.size();
		// Title, author, blank line, then the heading at index 3, indented three cells by its
		// note.
		assertEquals("the heading indented by its note", "　　　一", lines(reader.pages.get(0)).get(3));
		controller.pause().stop().destroy();

		// A larger font, a background colour, no indent, note removal, no heading list and no
		// gaiji parsing.
		prefs.edit().putInt("strSize", 30).putInt("bgColor", 0xFFEEDDCC).putBoolean("jisage", false)
				.putBoolean("removeTag", true).putBoolean("listing_midashi", false).putBoolean("parseJisX", false).commit();
		open(readIntent(ReadingActivity.class, book, 0, -1, -1, null, false));
		assertTrue(reader.pages.size() > pages);
		assertTrue("the larger font wraps the long lines", lines(reader.pages.get(0)).get(6).length() < 50);
		assertEquals("no indent, and the note removed", "一", lines(reader.pages.get(0)).get(3));
		// A pixel near the bottom centre, clear of text, shows the background colour.
		assertEquals(0xFFEEDDCC, FrameSurfaceView.frame(reader).getPixel(width / 2, height - 5));
		assertEquals(0, reader.chapterTitles.size());
		// Without gaiji parsing the character never appears, and the notes are still gone.
		assertEquals(null, find(GAIJI));
		assertEquals(null, find("［＃"));
	}

	/** Counts the highlight's pixels (gold over white). */
	static int gold(Bitmap b, int left, int top, int right, int bottom) {
		int n = 0;
		for (int x = Math.max(0, left); x < Math.min(b.getWidth(), right); x++) {
			for (int y = Math.max(0, top); y < Math.min(b.getHeight(), bottom); y++) {
				int p = b.getPixel(x, y);
				if (Color.red(p) > 230 && Color.green(p) > 220 && Color.blue(p) < 200) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void menuZoomsAnIllustrationAndOpensBrightnessAndMemo() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));
		// On a page with no illustration the zoom item opens no popup.
		menu(10);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		int image = -1;
		// Keeps the last page whose string form is the image name.
		for (int p = 0; p < reader.pages.size(); p++) {
			if (String.valueOf(reader.pages.get(p)).equals("pic.png")) {
				image = p;
			}
		}
		menu(5);
		AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) jump.findViewById(R.id.etPageNum)).setText(String.valueOf(image + 1));
		click(jump, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.RED, FrameSurfaceView.frame(reader).getPixel(width / 2, height / 2));
		menu(11);
		PopupWindow zoom = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(zoom.isShowing());
		Bitmap shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Lays out and draws the popup's content into a bitmap so its centre pixel can be checked.
		zoom.getContentView().layout(0, 0, width, height);
		zoom.getContentView().draw(new android.graphics.Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(width / 2, height / 2));
		zoom.dismiss();

		menu(8);
		AlertDialog bright = (AlertDialog) ShadowDialog.getLatestDialog();
		int progress = ((android.widget.SeekBar) bright.findViewById(R.id.seekBright)).getProgress();
		bright.findViewById(R.id.btnNext).performClick();
		((android.widget.CheckBox) bright.findViewById(R.id.chkDefBright)).setChecked(true);
		click(bright, DialogInterface.BUTTON_POSITIVE);
		// The asserts expect (progress + 3) / 20 after one step and OK: from progress 10, 13 / 20
		// = 0.65, both in the window and, with the default box ticked, in pref_def_bright.
		assertEquals((progress + 3) / 20f, controller.get().getWindow().getAttributes().screenBrightness, 0.001);
		assertEquals((progress + 3) / 20f, prefs.getFloat("pref_def_bright", -1), 0.001);
		menu(9);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// This item finishes the reader.
		menu(1);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void longTapPutsTheWordInThePopupWhoseButtonsWork() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).commit();
		// Starts on page index 1 through fileStartPage.
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 1, -1, -1, null, false));
		assertEquals(1, reader.pageIndex);
		// A long press near the top-right corner takes the first character of the page's first
		// line.
		ViewGroup popup = longTap(width - 30, 25);
		EditText word = (EditText) popup.getChildAt(0);
		assertEquals(lines(reader.pages.get(1)).get(0).substring(0, 1), word.getText().toString());
		assertEquals("the long tap turns no page", 1, reader.pageIndex);
		word.setText("吾");
		// 意味 appends a space and itself; three backspaces take it back to 吾 before 読み does the
		// same.
		button(popup, "意味").performClick();
		assertEquals("吾 意味", word.getText().toString());
		for (int i = 0; i < 3; i++) {
			button(popup, "BS").performClick();
		}
		button(popup, "読み").performClick();
		assertEquals("吾 読み", word.getText().toString());

		word.setText("吾輩");
		// The ruby button shows the ruby list, with 吾輩:わがはい first.
		button(popup, "ルビ").performClick();
		assertEquals("吾輩:わがはい", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
		// Sharing starts a chooser whose inner intent carries the word as text, and the popup
		// closes.
		button(popup, "共有").performClick();
		Intent share = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("吾輩", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(popup.isShown() && latestPopup().isShowing());

		popup = longTap(width - 30, 25);
		((EditText) popup.getChildAt(0)).setText("猫");
		button(popup, "Web").performClick();
		Intent web = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("猫", web.getStringExtra(android.app.SearchManager.QUERY));

		popup = longTap(width - 30, 25);
		// A new popup holds only the one character under the finger, not the text typed before.
		assertEquals("the popup opens empty but for the word", 1, ((EditText) popup.getChildAt(0)).length());
		((EditText) popup.getChildAt(0)).setText("猫");
		button(popup, "検索").performClick();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		popup = longTap(width - 30, 25);
		button(popup, "閉じる").performClick();
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void withoutFindOnTapALongTapIsIgnoredAndTheOptionMenuOpensTheWordPopup() throws Exception {
		prefs.edit().putBoolean("pagingEffect", false).putBoolean("findOnTap", false).commit();
		open(readIntent(ReadingActivity.class, book("neko.txt", "MS932"), 0, -1, -1, null, false));
		long t = SystemClock.uptimeMillis();
		// Sent by hand rather than through longTap, which asserts that a popup shows.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 30, 25, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, width - 30, 25, 0));
		settle();
		assertEquals(null, latestPopup());
		// Option menu item 1 opens the word popup with an empty word field.
		assertTrue(shadowOf(controller.get()).clickMenuItem(1));
		assertTrue(latestPopup().isShowing());
		assertEquals("", ((EditText) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getText().toString());
	}

	/**
	 * Null until a popup has shown.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Holds a finger down until the long press fires and lifts it: the word popup's content. */
	ViewGroup longTap(float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves the looper clock on by one second, past the long-press delay, before the finger
		// lifts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertTrue(latestPopup().isShowing());
		return (ViewGroup) latestPopup().getContentView();
	}

	/**
	 * Depth-first search by button label; returns null when none matches, and a matching group is
	 * searched again to return the hit.
	 */
	static Button button(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
			if (v instanceof ViewGroup && button((ViewGroup) v, label) != null) {
				return button((ViewGroup) v, label);
			}
		}
		return null;
	}
}
