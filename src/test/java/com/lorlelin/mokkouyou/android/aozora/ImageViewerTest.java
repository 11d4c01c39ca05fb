/*
 * Runs the image viewer end to end through a few helpers. open builds the activity named by an
 * intent, lays out its surface with FrameSurfaceView.create and polls until the page list has
 * loaded. Key, tap and drag helpers then dispatch input and advance the main looper, and pixel
 * reads the last frame the viewer posted. Each page is a solid colour, so one pixel shows which
 * page is on screen. Preferences written before open, or before a fresh create, decide how the
 * viewer behaves. The controller field always holds the current activity.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.lorlelin.mokkouyou.android.aozora.activity.FlickConfirmActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PagingConfirmActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PictActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PictHActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingImageActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingOperateActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ShioriListActivity;
import com.lorlelin.mokkouyou.android.aozora.view.CameraFlipEffect;
import com.lorlelin.mokkouyou.android.aozora.view.FadeAnimation;
import com.lorlelin.mokkouyou.android.aozora.view.FileBrowser;
import com.lorlelin.mokkouyou.android.aozora.view.PageSurfaceView;
import com.lorlelin.mokkouyou.android.aozora.view.PageTurnAnimation;
import com.lorlelin.mokkouyou.android.aozora.view.PageView;
import com.lorlelin.mokkouyou.android.aozora.view.SimplePageTurnAnimation;
import com.lorlelin.mokkouyou.android.aozora.view.SlideAnimation;
import com.lorlelin.mokkouyou.android.aozora.view.StripeSlideEffect;

/**
 * The image viewer (PictActivity and its orientation subclasses) on a folder and a .zip of small
 * PNGs, started with the extras SettingBaseActivity.startPictReader puts in its intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class, qualifiers = "w240dp-h320dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
	/**
	 * Same provider URI the viewer writes bookmarks to, queried to check what it saved.
	 */
	static final Uri SHIORI = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");
	// page colours with low bits set, so a 16-bit page bitmap shows as a different colour
	static final int P1 = 0xFFC83214, P2 = 0xFF1464C8, P3 = 0xFF32B446;
	/**
	 * Values stored under the "paging" preference, next to the plain modes 10 and 11; they are
	 * only compared as given.
	 */
	static final int TAP = 2131034165, WIDE = 2131034166, FLICK = 2131034167;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reassigned by open and by tests that build an activity directly; content, close and the
	 * assertions on finishing read whichever activity is latest.
	 */
	ActivityController<? extends Activity> controller;

	@Test
	public void opensFolderAndShiftJisZipInSortedOrderAndEndsOnAFolderWithoutImages() throws Exception {
		File book = book();
		FileBrowser view = open(intent(PictActivity.class, book, 0, 0, false));
		// Name order puts p10 before p2. The upper-case .PNG still counts as a page, and a.txt is
		// left out.
		assertEquals(Arrays.asList(new File(book, "p1.PNG").getPath(), new File(book, "p10.png").getPath(),
				new File(book, "p2.png").getPath()), view.pagePaths);
		assertEquals(P1, center(view));
		close();

		view = open(intent(PictActivity.class, zip(), 0, 0, false));
		// The directory entry and the .txt are dropped, and the image inside the folder keeps its
		// folder prefix.
		assertEquals(Arrays.asList("挿絵/第1話.png", "第2話.png"), view.pagePaths);
		assertEquals(0, view.pageIndex);
		assertEquals(P1, center(view));
		close();

		File empty = tmp.newFolder("empty");
		Files.write(new File(empty, "a.txt").toPath(), new byte[] { 'a' });
		open(intent(PictActivity.class, empty, 0, 0, false));
		// A folder with no image pages finishes at once, with the same result code as the start
		// without extras below.
		assertTrue(controller.get().isFinishing());
		assertEquals(-910, shadowOf(controller.get()).getResultCode());

		// an intent without extras ends in onCreate (so a device never resumes it)
		controller = Robolectric.buildActivity(PictActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PictActivity.class)).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(-910, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void legacyPageViewPagesThroughTheZip() throws Exception {
		// With useSurfaceView off the content is a PageView drawn through View.draw rather than
		// FrameSurfaceView, and with pagingEffect off a turn shows the new page at once.
		prefs().edit().putBoolean("useSurfaceView", false).putBoolean("pagingEffect", false).commit();
		controller = Robolectric.buildActivity(PictActivity.class, intent(PictActivity.class, zip(), 0, 0, false)).setup();
		PageView view = (PageView) content();
		// A first draw comes before the wait, so the page shows on the next draw once the latest
		// dialog has closed.
		draw(view);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(P1, draw(view).getPixel(120, 160));
		// DPAD_LEFT turns forward and DPAD_RIGHT back, as throughout these tests.
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, view.getPageIndex());
		assertEquals(P2, draw(view).getPixel(120, 160));
	}

	@Test
	public void turnsPagesByEachPagingModesZonesByKeysAndByDragAndEndsAfterTheLastPage() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).putBoolean("bottomPaging", true).commit();
		FileBrowser view = open(intent(PictActivity.class, book(), 0, 0, false));
		// {mode, next x, y, previous x, y} on the 240x320 view
		int[][] zones = { { TAP, 20, 300, 220, 300 }, { FLICK, 20, 300, 220, 300 }, { WIDE, 100, 200, 140, 200 },
				{ 10, 120, 20, 120, 310 }, { 11, 20, 160, 220, 160 } };
		for (int[] zone : zones) {
			prefs().edit().putInt("paging", zone[0]).commit();
			// The surface is created again after each mode is stored, so the taps below run under
			// that mode.
			FrameSurfaceView.create(view, 240, 320);
			tap(view, zone[1], zone[2]);
			assertEquals("next in mode " + zone[0], 1, view.pageIndex);
			assertEquals(P2, center(view));
			// Going back to page 0 each time means every mode starts from the first page.
			tap(view, zone[3], zone[4]);
			assertEquals("previous in mode " + zone[0], 0, view.pageIndex);
			assertEquals(P1, center(view));
		}
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, view.pageIndex);
		key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, view.pageIndex);
		// with bottomPaging a drag on a fitted page acts as a tap where it starts
		drag(view, 20, 160, 60, 0);
		assertEquals(1, view.pageIndex);
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(P3, center(view));

		// Moving forward from the last page opens the end dialog instead of turning.
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(view.getContext().getString(R.string.dialog_fin_title), shadowOf(end).getTitle());
		// Neutral dismisses the dialog and keeps the viewer open, while positive below finishes it
		// with RESULT_OK.
		click(end, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(controller.get().isFinishing());
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void eachEffectTypeTurnsToThePageAndBack() throws Exception {
		// pagingEffect stays on here, so every turn runs through the chosen effect, and right2left
		// is true.
		prefs().edit().putInt("pagingSpeed", 100).commit();
		FileBrowser view = open(intent(PictActivity.class, book(), 0, 0, true));
		// Each pair is a value stored under effectType and the class the viewer's private
		// pageEffect should then hold, read by effect().
		Object[][] effects = { { 2131361963, FadeAnimation.class }, { 2131361964, SlideAnimation.class },
				{ 2131361965, PageTurnAnimation.class }, { 2131361966, StripeSlideEffect.class },
				{ 2131361967, CameraFlipEffect.class }, { 2131361968, SimplePageTurnAnimation.class } };
		for (Object[] effect : effects) {
			prefs().edit().putInt("effectType", (Integer) effect[0]).commit();
			FrameSurfaceView.create(view, 240, 320);
			assertEquals(effect[1], effect(view).getClass());
			key(view, KeyEvent.KEYCODE_DPAD_LEFT);
			assertEquals(1, view.pageIndex);
			// The message names the effect class, so a failure shows which effect left the wrong
			// page.
			assertEquals(effect[1].toString(), P2, center(view));
			key(view, KeyEvent.KEYCODE_DPAD_RIGHT);
			assertEquals(0, view.pageIndex);
			assertEquals(effect[1].toString(), P1, center(view));
		}
	}

	@Test
	public void landscapeViewerShowsTwoPageSpreadsAndSwapsTheirSides() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).putBoolean("useMihiraki", true).commit();
		FileBrowser view = open(intent(PictHActivity.class, book(), 0, 0, false));
		// pages are 120 wide in 120-pixel halves: the current page on the right, the next on the left
		assertEquals(P2, pixel(view, 60, 90));
		assertEquals(P1, pixel(view, 180, 90));
		// Menu item 3 swaps which half holds the current page, as the two asserts after it show.
		shadowOf(controller.get()).clickMenuItem(3);
		assertEquals(P1, pixel(view, 60, 90));
		assertEquals(P2, pixel(view, 180, 90));
		// a spread turns two pages; the last page stands alone
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, view.pageIndex);
		assertEquals(P3, pixel(view, 60, 90));
		// The last page stands alone on the left, so the right half stays white.
		assertEquals(Color.WHITE, pixel(view, 180, 90));
		// with spreads turned off the page stands alone across the whole width
		prefs().edit().putBoolean("useMihiraki", false).commit();
		// Creating the surface again at the same size makes the viewer apply the changed
		// useMihiraki.
		FrameSurfaceView.create(view, view.getWidth(), view.getHeight());
		assertEquals(P3, pixel(view, 60, 90));
		assertEquals(P3, pixel(view, 180, 90));
	}

	@Test
	public void aSurfaceChangedTwiceWhileLoadingListsEachPageOnce() throws Exception {
		List<Runnable> queued = new ArrayList<>();
		// Queuing AsyncTask work instead of running it lets both surface changes happen before any
		// loading starts. The tasks then run together, and 3 entries shows the pages were not
		// listed twice.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		controller = Robolectric.buildActivity(PictActivity.class, intent(PictActivity.class, book(), 0, 0, false)).setup();
		FileBrowser view = (FileBrowser) content();
		FrameSurfaceView.create(view, 240, 320);
		FrameSurfaceView.create(view, 240, 320);
		queued.forEach(Runnable::run);
		waitFor(() -> view.loaded);
		assertEquals(3, view.pagePaths.size());
	}

	@Test
	public void aFolderRemovedBeforeItsPagesAreListedEndsEitherViewer() throws Exception {
		for (boolean surface : new boolean[] { true, false }) {
			prefs().edit().putBoolean("useSurfaceView", surface).commit();
			File gone = tmp.newFolder("gone" + surface);
			controller = Robolectric.buildActivity(PictActivity.class, intent(PictActivity.class, gone, 0, 0, false))
					.setup();
			// The folder is removed after setup but before the surface or first draw starts the
			// listing, so the listing finds nothing.
			gone.delete();
			if (surface) {
				FrameSurfaceView.create((SurfaceView) content(), 240, 320);
			} else {
				draw(content());
			}
			waitFor(() -> controller.get().isFinishing());
			assertEquals(-910, shadowOf(controller.get()).getResultCode());
		}
	}

	@Test
	public void aPageThatFailsToDecodeShowsBlankAndStillPansAndTurns() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).commit();
		File book = book();
		// p10.png, the second page in order, is replaced by one byte so it cannot decode.
		Files.write(new File(book, "p10.png").toPath(), new byte[] { 'x' });
		FileBrowser view = open(intent(PictActivity.class, book, 0, 0, false));
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Color.WHITE, center(view));
		// Panning the blank page must still work, and the next key must still turn to page 2.
		drag(view, 100, 160, 40, 0);
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, view.pageIndex);
		assertEquals(P3, center(view));
	}

	@Test
	public void doubleTapSwitchesFitAndOriginalSizeAndZoomedPagePansByDragAndFling() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).commit();
		FileBrowser view = open(intent(PictActivity.class, book(), 0, 0, false));
		// fitted: 213x320, right-aligned
		assertEquals(Color.WHITE, pixel(view, 5, 160));
		doubleTap(view, 120, 160);
		assertFalse(view.fitToScreen);
		assertEquals(Color.WHITE, center(view));
		// At original size the 40x60 page covers (230,30) near the top-right corner but not the
		// centre.
		assertEquals(P1, pixel(view, 230, 30));
		doubleTap(view, 120, 160);
		assertTrue(view.fitToScreen);
		assertEquals(P1, center(view));

		// Menu item 2 opens the zoom dialog, which reuses the seekBright bar.
		shadowOf(controller.get()).clickMenuItem(2);
		Dialog zoom = ShadowDialog.getLatestDialog();
		((SeekBar) zoom.findViewById(R.id.seekBright)).setProgress(30);
		// twice the size: 427x640, right-aligned, so it covers the left edge too
		assertEquals(P1, pixel(view, 5, 160));
		float right = view.dragOffsetX;
		// A 427-wide page right-aligned on 240 pixels gives an offset near 240 - 427 = -187.
		assertTrue(right < -180);
		drag(view, 100, 160, 40, 0);
		// A slow drag moves the offset by exactly the finger travel of 40.
		assertEquals(right + 40, view.dragOffsetX, 0.01f);
		fling(view, 100, 160, 40);
		// The fling's 120 pixels of travel alone would leave the offset below -20, yet it ends at
		// exactly 0, so the fling carries the pan on until it stops at 0.
		assertEquals(0f, view.dragOffsetX, 0.01f);
	}

	@Test
	public void menuSavesBookmarkJumpsSetsBrightnessAndPositionAndExits() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).commit();
		File book = book();
		FileBrowser view = open(intent(PictActivity.class, book, 0, 0, false));
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		// A tap near the top centre opens the menu, and item 2 saves a bookmark.
		tap(view, 120, 40);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SHIORI,
				new String[] { "line", "total_page", "base_line", "text_encode", "title" }, "path = ?",
				new String[] { book.getPath() + File.separator }, null);
		assertTrue(c.moveToFirst());
		// The line is the 1-based page, so index 1 is stored as 2. The next values are the page
		// count 3 and the folder's name as title.
		assertEquals(2, c.getInt(0));
		assertEquals(3, c.getInt(1));
		assertEquals(0, c.getInt(2));
		assertEquals("false", c.getString(3));
		assertEquals("book", c.getString(4));
		c.close();

		// DPAD_UP opens the same menu, and item 3 is the page jump dialog.
		key(view, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2", ((EditText) jump.findViewById(R.id.etPageNum)).getText().toString());
		assertEquals("/3", ((TextView) jump.findViewById(R.id.tvPageTotal)).getText().toString());
		// btnNext steps the field from 2 to 3, and confirming moves to index 2.
		jump.findViewById(R.id.btnNext).performClick();
		click(jump, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, view.pageIndex);
		assertEquals(P3, center(view));

		key(view, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		AlertDialog bright = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) bright.findViewById(R.id.seekBright)).setProgress(8);
		((CheckBox) bright.findViewById(R.id.chkDefBright)).setChecked(true);
		click(bright, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0.5f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.5f, prefs().getFloat("pref_def_bright", -1f), 0.001f);

		// page position "left" moves the right-aligned page to the left edge
		assertEquals(Color.WHITE, pixel(view, 5, 160));
		key(view, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		AlertDialog position = ShadowAlertDialog.getLatestAlertDialog();
		// The radio button is found by its label, because the dialog is searched by text rather
		// than id.
		find(position.getWindow().getDecorView(), view.getContext().getString(R.string.image_menu_ping_r_left))
				.performClick();
		click(position, AlertDialog.BUTTON_POSITIVE);
		assertEquals(P3, pixel(view, 5, 160));
		assertEquals(Color.WHITE, pixel(view, 235, 160));

		key(view, KeyEvent.KEYCODE_DPAD_UP);
		// Item 1 leaves the viewer with RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
	}

	@Test
	public void bookmarkOnBackAndPositionOnPauseAreReadBackByBookmarkListAndResume() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).putBoolean("saveShioriBack", true).commit();
		File book = book();
		FileBrowser view = open(intent(PictActivity.class, book, 0, 0, false));
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		// With saveShioriBack set, Back stores a bookmark whose line is 2 for index 1.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SHIORI, new String[] { "line" },
				"path = ?", new String[] { book.getPath() + File.separator }, null);
		assertTrue(c.moveToFirst());
		assertEquals(2, c.getInt(0));
		c.close();
		// Switching to original size before the pause checks that the fit mode is restored as well
		// as the page.
		doubleTap(view, 120, 160);
		controller.pause();
		// Pausing stores the path, with its trailing separator, and the 1-based page under the
		// reading.* keys.
		assertEquals(book.getPath() + File.separator, prefs().getString("reading.File", null));
		assertEquals(2, prefs().getInt("reading.Line", 0));
		controller.stop().destroy();

		ActivityController<ShioriListActivity> list = Robolectric.buildActivity(ShioriListActivity.class).setup();
		// Continue starts the viewer at the paused position, and open takes the intent it started.
		list.get().findViewById(R.id.btnContinue).performClick();
		view = open(shadowOf(list.get()).getNextStartedActivity());
		assertEquals(1, view.pageIndex);
		assertFalse(view.fitToScreen);
		assertEquals(P2, pixel(view, 230, 30));
		close();

		ListView shiori = (ListView) list.get().findViewById(R.id.ShioriListView);
		// The first bookmark row reopens the viewer on its saved page, fitted to the screen.
		shiori.performItemClick(null, 0, shiori.getItemIdAtPosition(0));
		view = open(shadowOf(list.get()).getNextStartedActivity());
		assertEquals(1, view.pageIndex);
		assertEquals(P2, center(view));
	}

	@Test
	public void pausedViewerComesBackOnItsPageAndAFileThatIsNoZipEndsIt() throws Exception {
		prefs().edit().putBoolean("pagingEffect", false).commit();
		FileBrowser view = open(intent(PictActivity.class, zip(), 0, 0, false));
		key(view, KeyEvent.KEYCODE_DPAD_LEFT);
		doubleTap(view, 120, 160);
		controller.pause().resume();
		FileBrowser resumed = (FileBrowser) content();
		// Resuming builds a new FileBrowser, which needs the looper idled and its own surface
		// created before it draws.
		assertNotEquals(view, resumed);
		ShadowLooper.idleMainLooper();
		FrameSurfaceView.create(resumed, resumed.getWidth(), resumed.getHeight());
		assertEquals(1, resumed.pageIndex);
		assertFalse(resumed.fitToScreen);
		assertEquals(P2, pixel(resumed, 230, 30));
		assertEquals(Color.WHITE, center(resumed));
		close();

		File notZip = tmp.newFile("x.zip");
		// A file named .zip that holds PNG bytes is not a readable zip, so the viewer ends during
		// setup.
		Files.write(notZip.toPath(), png(P1));
		controller = Robolectric.buildActivity(PictActivity.class, intent(PictActivity.class, notZip, 0, 0, false))
				.setup();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void viewerActsOnTheNumbersTheSettingsScreensStore() throws Exception {
		ActivityController<SettingOperateActivity> operate = Robolectric.buildActivity(SettingOperateActivity.class)
				.setup();
		// These three clicks store the settings that the viewer must act on: paging mode 11,
		// CameraFlipEffect and low quality.
		operate.get().findViewById(R.id.radio_paging_tap_holizontal).performClick();
		operate.get().findViewById(R.id.rbEffect3dEasy).performClick();
		Robolectric.buildActivity(SettingImageActivity.class).setup().get().findViewById(R.id.radio_image_low)
				.performClick();
		FileBrowser view = open(intent(PictActivity.class, book(), 0, 0, false));
		// mode 11: the middle column opens the menu, the left column turns to the next page
		tap(view, 120, 300);
		assertEquals(0, view.pageIndex);
		// The tap in the middle column opens the menu, with 8 entries, instead of turning.
		assertEquals(8, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// The dialog is dismissed so the next tap reaches the view.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(view, 20, 160);
		assertEquals(1, view.pageIndex);
		assertEquals(CameraFlipEffect.class, effect(view).getClass());
		// low quality draws the page in 16 bits
		int shown = center(view);
		// Sixteen-bit drawing drops low bits, so the colour differs from P2 while blue and green
		// stay within 8 of it.
		assertNotEquals(P2, shown);
		assertEquals(Color.blue(P2), Color.blue(shown), 8);
		assertEquals(Color.green(P2), Color.green(shown), 8);
	}

	@Test
	public void confirmScreensDrawTheStoredPagingZonesAndSaveTheFlickLength() throws Exception {
		SettingOperateActivity operate = Robolectric.buildActivity(SettingOperateActivity.class).setup().get();
		operate.findViewById(R.id.btnPagingConfirm).performClick();
		// The same started intent is reused to build a confirm screen for each stored mode.
		Intent confirm = shadowOf(operate).getNextStartedActivity();
		// {mode, x, y, colour of the zone line there}
		int[][] lines = { { TAP, 78, 200, Color.CYAN }, { WIDE, 118, 200, Color.CYAN }, { 11, 82, 200, Color.RED },
				{ 10, 60, 216, Color.CYAN }, { FLICK, 120, 160, Color.RED } };
		for (int[] line : lines) {
			prefs().edit().putInt("paging", line[0]).commit();
			// A fresh activity for each mode makes it draw the mode just stored.
			ActivityController<PagingConfirmActivity> c = Robolectric.buildActivity(PagingConfirmActivity.class, confirm)
					.setup();
			Bitmap shown = draw(((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0));
			assertEquals("mode " + line[0], line[3], shown.getPixel(line[1], line[2]));
			if (line[0] == TAP) {
				// Tap mode draws no line at x 118, where wide mode draws one, so that pixel stays
				// fully transparent.
				assertEquals(0, Color.alpha(shown.getPixel(118, 200)));
			}
			// Any touch closes the confirm screen.
			c.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			assertTrue(c.get().isFinishing());
		}

		operate.findViewById(R.id.btnFlickConfirm).performClick();
		ActivityController<FlickConfirmActivity> f = Robolectric.buildActivity(FlickConfirmActivity.class,
				shadowOf(operate).getNextStartedActivity()).setup();
		View flick = f.get().findViewById(R.id.flickView);
		draw(flick);
		flick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
		// The press moves 100 pixels, from x 20 to 120, which OK then saves as flickLength.
		flick.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 120, 50, 0));
		f.get().findViewById(R.id.btnOK).performClick();
		assertEquals(100, prefs().getInt("flickLength", -1));
		assertTrue(f.get().isFinishing());
	}

	// ---- helpers

	static SharedPreferences prefs() {
		// These are the default preferences that the viewer and the settings screens read and
		// write.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static byte[] png(int color) {
		// Each page is 40x60 in one colour. PNG is lossless, so a decoded page has exactly that
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A folder whose pages sort as p1.PNG, p10.png, p2.png, with a text file that is no page. */
	File book() throws Exception {
		File dir = tmp.newFolder("book");
		// File names and colours are crossed so that name order, p1, p10, p2, shows P1, P2, P3.
		Files.write(new File(dir, "p2.png").toPath(), png(P3));
		Files.write(new File(dir, "p10.png").toPath(), png(P2));
		Files.write(new File(dir, "p1.PNG").toPath(), png(P1));
		Files.write(new File(dir, "a.txt").toPath(), new byte[] { 'a' });
		return dir;
	}

	/** A .zip with Shift_JIS entry names. */
	File zip() throws Exception {
		File file = new File(tmp.getRoot(), "画集.zip");
		// MS932 writes the entry names in a Japanese multibyte code page rather than UTF-8, which
		// the viewer must read back correctly.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file), Charset.forName("MS932"));
		String[] names = { "第2話.png", "挿絵/", "挿絵/第1話.png", "あとがき.txt" };
		// null marks the directory entry, which gets no data.
		byte[][] data = { png(P2), null, png(P1), new byte[] { 'a' } };
		for (int i = 0; i < names.length; i++) {
			zip.putNextEntry(new ZipEntry(names[i]));
			if (data[i] != null) {
				zip.write(data[i]);
			}
		}
		zip.close();
		return file;
	}

	/** The intent as SettingBaseActivity.startPictReader builds it. */
	static Intent intent(Class<? extends PictActivity> viewer, File file, int line, int fitMode, boolean right2left) {
		return new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("fileDir", file.getPath())
				.putExtra("orientation", 1).putExtra("fileLine", line).putExtra("right2left", right2left)
				.putExtra("fitMode", fitMode).putExtra("strategyEven", "").putExtra("strategyOdd", "");
	}

	/** Starts the viewer, lays out its surface and waits until the page list is loaded. */
	FileBrowser open(Intent intent) throws Exception {
		// The activity class is taken from the intent's component, so intents captured from
		// getNextStartedActivity open the same way.
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		FileBrowser view = (FileBrowser) content();
		// With the w240dp-h320dp-mdpi qualifiers the view's own size is the 240x320 that the test
		// coordinates assume.
		FrameSurfaceView.create(view, view.getWidth(), view.getHeight());
		waitFor(() -> view.loaded);
		return view;
	}

	void close() {
		// The activity is finished and taken down fully, so the next open starts on a new
		// controller.
		controller.get().finish();
		controller.pause().stop().destroy();
	}

	View content() {
		// The first child of android.R.id.content is the view the activity set as its content.
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls at most 500 times with 20 ms sleeps, about 10 seconds, running main-looper tasks
		// in between so work handed back from background loading completes. It does not fail on a
		// timeout; the assertions that follow do.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs whatever the last poll's step posted.
		ShadowLooper.idleMainLooper();
	}

	static Object effect(FileBrowser view) throws Exception {
		// The field is looked up on PageSurfaceView and read from the FileBrowser passed in.
		Field field = PageSurfaceView.class.getDeclaredField("pageEffect");
		field.setAccessible(true);
		return field.get(view);
	}

	static int pixel(SurfaceView view, int x, int y) {
		// Reads the frame last posted by the viewer.
		return FrameSurfaceView.frame(view).getPixel(x, y);
	}

	static int center(SurfaceView view) {
		return pixel(view, 120, 160);
	}

	static Bitmap draw(View view) {
		// The bitmap takes the view's laid-out size, so the view must already be laid out, because
		// Bitmap.createBitmap rejects a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static View find(View root, String text) {
		// A depth-first search that returns the first RadioButton whose text matches, or null.
		if (root instanceof RadioButton && text.equals(((RadioButton) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the button's listener posted before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	static void idle(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task that becomes
		// due, such as gesture timeouts and animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Presses a key on the viewer's window, which hands it to the focused view. */
	static void key(View view, int code) {
		Activity activity = (Activity) view.getContext();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Idling lets the page turn or dialog that the key started finish before the caller looks.
		ShadowLooper.idleMainLooper();
	}

	static void touch(View view, long down, long at, int action, float x, float y) {
		// Both ends of a gesture share one down time, and meta state is 0.
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
		// A 50 ms press followed by 400 ms of idling outlasts the gesture detector's double-tap
		// wait, so a single-tap handler fires.
		idle(400);
	}

	static void doubleTap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
		// The second press comes 100 ms after the first, inside the double-tap window.
		touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
		touch(view, t + 100, t + 150, MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	/** A slow drag, which the gesture detector takes for no fling. */
	static void drag(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		// Moves spaced 500 ms apart, and a release 1000 ms after the last move, keep the velocity
		// far below a fling.
		touch(view, t, t + 500, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(view, t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(view, t, t + 2000, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle(400);
	}

	static void fling(View view, float x, float y, float step) {
		long t = SystemClock.uptimeMillis();
		touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 3; i++) {
			// Three moves of step pixels, 10 ms apart, give a velocity of step*100 pixels per
			// second: 4000 for a step of 40.
			touch(view, t, t + 10 * i, MotionEvent.ACTION_MOVE, x + step * i, y);
		}
		touch(view, t, t + 40, MotionEvent.ACTION_UP, x + step * 3, y);
		idle(400);
	}
}
