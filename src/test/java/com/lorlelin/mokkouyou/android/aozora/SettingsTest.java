/*
 * Drives the settings screens, the backup screen, the about page, ad hiding, the crash reporter
 * and auto-continue under Robolectric, and checks what each reaches: the default
 * SharedPreferences, the bookmark content provider, and files under a temporary folder. Screens
 * are opened the way the hub starts them: the hub field is built once by open(), and lastOpened
 * keeps the last started intent so a screen's result can be routed back through the hub.
 * Background work reports through toasts, which awaitToast polls for while running the main
 * looper. clickOk confirms whichever alert dialog showed last. Tests that start the launcher
 * without testing the update notice first store cr_version 1, the value that notice's OK stores.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import com.lorlelin.mokkouyou.android.aozora.activity.AboutActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PictRevActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadRevActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingApplicationActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingBackupActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingFontActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingImageActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingMainActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingOperateActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingParseActivity;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.view.PreviewView;

/**
 * Settings, backup, about, ads and the crash reporter (issue 7), through the screens as the
 * settings hub starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Each test points sd_path or the external storage directory into this folder, so files a test
	 * makes or expects live here and are removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The launcher installs the crash reporter as the default handler; it is put back after each test. */
	private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * JUnit makes a new instance per test, so savedHandler is whatever default handler was in
	 * place before this test ran; starting the launcher or the crash test replaces it, and this
	 * puts it back.
	 */
	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/**
	 * Bookmark rows are written and read through this provider URI by addShiori and shioriLines,
	 * and the backup test empties it with a delete on this URI and a null selection.
	 */
	private static final Uri SHIORI = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");

	/**
	 * The same store the screens read and write, so tests seed values here before opening a screen
	 * and read them back after a control changes.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the tasks posted to the main looper; spinner selections, dialog button clicks and
	 * invalidations only take effect after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background task's toast shows. */
	private static String awaitToast() throws InterruptedException {
		// Polls up to 500 times at 20 ms, about ten seconds, idling each time so a result posted
		// from a background thread can run and show its toast.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		String text = ShadowToast.getTextOfLatestToast();
		// Cleared so the next awaitToast waits for a new toast instead of returning this one
		// again.
		ShadowToast.reset();
		return text;
	}

	/**
	 * Built lazily by open() and kept for the rest of the test, because getNextStartedActivity
	 * must be read from the same hub whose button was clicked; the backup test sets it from the
	 * file list's intent instead.
	 */
	private SettingMainActivity hub;
	/**
	 * The backup test hands this intent to the hub with the backup screen's result code, which
	 * pairs the result with the request the hub made.
	 */
	private Intent lastOpened;

	/** Opens a settings screen the way the hub does: a click on its button in SettingMainActivity. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int hubButton) {
		if (hub == null) {
			hub = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
		}
		// The click makes the hub start the screen, which Robolectric only records; the recorded
		// intent is then used to build the real activity.
		hub.findViewById(hubButton).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		lastOpened = intent;
		try {
			// A new instance is built and set up on each call, so opening the same screen twice
			// shows only what the first instance stored.
			return (T) Robolectric.buildActivity(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// Class.forName's checked exception becomes a test failure so callers need no throws
			// clause.
			throw new AssertionError(e);
		}
	}

	private static AlertDialog clickOk() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button's listener runs here; idle then lets any work it posted finish
		// before the caller checks results.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Returned so the caller can still inspect the dialog's title and view after it was
		// confirmed.
		return dialog;
	}

	private static void collectCheckBoxes(View view, List<CheckBox> boxes) {
		// Boxes without an id are skipped because flipEveryCheckBox looks each box up again by id
		// in the reopened screen.
		if (view instanceof CheckBox && view.getId() != View.NO_ID) {
			boxes.add((CheckBox) view);
		} else if (view instanceof ViewGroup) {
			// Depth-first walk over the whole view tree from the decor view, so boxes inside
			// nested layouts are found.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectCheckBoxes(((ViewGroup) view).getChildAt(i), boxes);
			}
		}
	}

	/** Flips every check box of a screen; the screen opened again shows each box as it was left. */
	private <T extends Activity> T flipEveryCheckBox(int hubButton) {
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		collectCheckBoxes(open(hubButton).getWindow().getDecorView(), boxes);
		// Guards against a screen whose boxes were not found, which would make the loop below
		// check nothing.
		assertFalse(boxes.isEmpty());
		for (CheckBox box : boxes) {
			// Nothing presses a save button here, so each box must store its value as soon as it
			// changes.
			box.setChecked(!box.isChecked());
		}
		T again = open(hubButton);
		for (CheckBox box : boxes) {
			// The box's resource entry name is the failure message, naming which setting was not
			// kept.
			assertEquals(again.getResources().getResourceEntryName(box.getId()), box.isChecked(),
					((CheckBox) again.findViewById(box.getId())).isChecked());
		}
		return again;
	}

	@Test
	public void eachKindOfControlShowsAndStoresItsSetting() {
		// Seeds one stored value per non-checkbox control before any screen opens: pagingSpeed 500
		// must show as seek bar position 4 and defaultSort 1 as spinner position 1.
		prefs().edit().putInt("imageQuality", 2131034178).putInt("pagingSpeed", 500).putInt("defaultSort", 1).commit();
		// check boxes, and the detail labels
		SettingParseActivity parse = flipEveryCheckBox(R.id.btnParseSetting);
		View label = parse.findViewById(R.id.detail_label_jisage);
		parse.findViewById(R.id.btn_print_detail).performClick();
		// The detail button toggles the label: the first click shows it, the second hides it
		// again.
		assertEquals(View.VISIBLE, label.getVisibility());
		parse.findViewById(R.id.btn_print_detail).performClick();
		assertEquals(View.GONE, label.getVisibility());
		// the extra rotated characters reach the reader's rotate set
		((EditText) parse.findViewById(R.id.etRotateChar)).setText("★");
		// The rotate characters are only applied on save; tvRotate then lists the set with a comma
		// after each character.
		parse.findViewById(R.id.btnSave).performClick();
		assertTrue(((TextView) parse.findViewById(R.id.tvRotate)).getText().toString().contains("★,"));
		// The text screen's check boxes go through the same round trip; its instance is not used
		// further.
		flipEveryCheckBox(R.id.btnTextSetting);

		// radio group (image screen)
		SettingImageActivity image = flipEveryCheckBox(R.id.btnImageSetting);
		RadioGroup quality = image.findViewById(R.id.imageQuality_radio_group);
		assertEquals(R.id.radio_image_high, quality.getCheckedRadioButtonId());
		// A radio change is stored immediately, checked by reading the preference straight after.
		quality.check(R.id.radio_image_mid);
		assertEquals(2131034177, prefs().getInt("imageQuality", 0));

		// seek bar and paging radio (operate screen)
		SettingOperateActivity operate = flipEveryCheckBox(R.id.btnOperateSetting);
		SeekBar speed = operate.findViewById(R.id.SeekBarSpeed);
		// The two pairs checked, position 4 with 500 and position 7 with 800, agree with 100 ms
		// per step plus 100, and the label shows the value with the unit msec.
		assertEquals(4, speed.getProgress());
		speed.setProgress(7);
		assertEquals(800, prefs().getInt("pagingSpeed", 0));
		assertEquals("800msec", ((TextView) operate.findViewById(R.id.labelSpeed)).getText().toString());
		((RadioGroup) operate.findViewById(R.id.paging_radio_group)).check(R.id.radio_paging_flick);
		assertEquals(2131034167, prefs().getInt("paging", 0));

		// spinner (application screen)
		SettingApplicationActivity app = flipEveryCheckBox(R.id.btnApplicationSetting);
		Spinner sort = app.findViewById(R.id.spSort);
		assertEquals(1, sort.getSelectedItemPosition());
		sort.setSelection(2);
		// The spinner's selection listener runs only once the looper idles, so the preference is
		// read after this.
		idle();
		assertEquals(2, prefs().getInt("defaultSort", 0));
	}

	/** Draws the preview as laid out on the screen and returns what its canvas recorded. */
	private static ShadowLegacyCanvas draw(PreviewView preview) {
		// Bitmap.createBitmap refuses a zero width or height, so the preview must have been laid
		// out with a real size first.
		assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
		preview.draw(canvas);
		// Robolectric's legacy canvas shadow records each drawText call and a text description of
		// other drawing, which the tests read.
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/** The preview must be invalidated by the change; returns its next drawing. */
	private static ShadowLegacyCanvas redrawn(PreviewView preview) {
		// Idle first so any redraw posted by the change has been requested before checking.
		idle();
		assertTrue(shadowOf(preview).wasInvalidated());
		// Cleared so the next redrawn() call proves a fresh invalidation by its own change.
		shadowOf(preview).clearWasInvalidated();
		return draw(preview);
	}

	/** Opens the colour picker with the button, touches one bar at x (dp), and applies the colour. */
	private static void pickColour(Activity activity, int button, int x, int barY) {
		activity.findViewById(button).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The picker's own layout is the first child of the content frame; in it, child 0 takes
		// the touch and child 1 applies the colour.
		ViewGroup content = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		float density = activity.getResources().getDisplayMetrics().density;
		// x and barY are in dp and are scaled by the display density to pixels; an x beyond the
		// bar's width, such as 10000, lands at its right end.
		content.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				x * density, barY * density, 0));
		content.getChildAt(1).performClick();
		// Applying the colour must also close the picker.
		assertFalse(picker.isShowing());
	}

	/** The first drawn text equal to s. */
	private static ShadowCanvas.TextHistoryEvent text(ShadowLegacyCanvas canvas, String s) {
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			// Only the first matching draw counts; later draws of the same string are not looked
			// at.
			if (canvas.getDrawnTextEvent(i).text.equals(s)) {
				return canvas.getDrawnTextEvent(i);
			}
		}
		throw new AssertionError(s + " not drawn");
	}

	/**
	 * Builds a font folder, a second font folder beside it and a wallpaper folder under the
	 * storage root, then checks that each change stores its preference and makes the preview draw
	 * with it.
	 */
	@Test
	public void fontPreviewRedrawsWithEachChange() throws Exception {
		File sd = tmp.getRoot();
		File font = new File(sd, "aoisora/font/sample.ttf");
		font.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/ComingSoon.ttf")) {
			Files.copy(in, font.toPath());
		}
		// A second copy in a sibling folder; the font spinner lists sample.ttf at position 1 and
		// this file at 2, with 0 being the default typeface.
		File second = new File(sd, "aoisorafont/second.ttf");
		second.getParentFile().mkdirs();
		Files.copy(font.toPath(), second.toPath());
		File wall = new File(sd, "aoisora/wallpaper/paper.png");
		wall.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(wall)) {
			// An 8×8 PNG is enough for the wallpaper list to offer it.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The font screen looks for fonts and wallpapers under this path.
		prefs().edit().putString("sd_path", sd.getPath()).commit();

		SettingFontActivity activity = open(R.id.btnTextSetting);
		PreviewView preview = activity.findViewById(R.id.origPreview);
		idle();
		ShadowLegacyCanvas canvas = draw(preview);
		// With nothing stored, the body text draws at size 20 and the ruby at 15.
		assertEquals(20f, text(canvas, "吾").paint.getTextSize(), 0f);
		assertEquals(15f, text(canvas, "わ").paint.getTextSize(), 0f);
		// Clears the invalidation left from showing the screen so the first redrawn() sees only
		// the size change.
		shadowOf(preview).clearWasInvalidated();

		// sizes: the size kind radio picks which size the buttons change
		activity.findViewById(R.id.btnFontL).performClick();
		// btnFontL raises the body size by one, from 20 to 21.
		assertEquals(21, prefs().getInt("strSize", 0));
		assertEquals(21f, text(redrawn(preview), "吾").paint.getTextSize(), 0f);
		((RadioGroup) activity.findViewById(R.id.radiogroup_size)).check(R.id.radio_size_ruby);
		activity.findViewById(R.id.btnFontLL).performClick();
		// With ruby chosen, btnFontLL raises the ruby size from 15 to 20, and the size field shows
		// the chosen kind's value.
		assertEquals(20, prefs().getInt("rubySize", 0));
		assertEquals("20", ((TextView) activity.findViewById(R.id.etStr)).getText().toString());
		assertEquals(20f, text(redrawn(preview), "わ").paint.getTextSize(), 0f);
		((RadioGroup) activity.findViewById(R.id.radiogroup_size)).check(R.id.radio_size_mergine);
		activity.findViewById(R.id.btnFontS).performClick();
		// The margin kind is chosen, so btnFontS changes marginSize and leaves the text sizes
		// alone.
		assertEquals(2, prefs().getInt("marginSize", 0));
		redrawn(preview);
		((CheckBox) activity.findViewById(R.id.chk_overlap_ruby)).performClick();
		assertFalse(prefs().getBoolean("ruby_overlap", true));
		// ruby_overlap is read with a default of true and one click stores false, so the box
		// starts checked.
		redrawn(preview);

		// font file from the font folder, then the default again
		Spinner fonts = activity.findViewById(R.id.SpinnerFontFile);
		fonts.setSelection(1);
		idle();
		assertEquals(font.getAbsolutePath(), prefs().getString("fontPath", null));
		// Robolectric's typeface shadow gives the loaded file's name as the family name, proving
		// the chosen file reached the paint.
		assertEquals("sample.ttf", shadowOf(text(redrawn(preview), "吾").paint.getTypeface())
				.getFontDescription().getFamilyName());
		fonts.setSelection(0);
		idle();
		// Choosing position 0 removes fontPath rather than storing a path, and the preview falls
		// back to Typeface.DEFAULT.
		assertNull(prefs().getString("fontPath", null));
		assertEquals(android.graphics.Typeface.DEFAULT, text(redrawn(preview), "吾").paint.getTypeface());
		fonts.setSelection(2);
		idle();
		assertEquals(second.getAbsolutePath(), prefs().getString("fontPath", null));
		redrawn(preview);

		// wallpaper
		((Spinner) activity.findViewById(R.id.SpinnerWallPaper)).setSelection(1);
		idle();
		assertEquals(wall.getAbsolutePath(), prefs().getString("wallpaperPath", null));
		// Robolectric describes a bitmap decoded from a file as "Bitmap for file:" plus its path,
		// so this shows the wallpaper file was drawn.
		assertTrue(redrawn(preview).getDescription().contains("Bitmap for file:" + wall.getAbsolutePath()));

		// colours: the red bar's right end, the green bar's right end, the blue bar's left end
		pickColour(activity, R.id.FontColorPicker, 10000, 20);
		// Touching the red bar's right end turns the default font colour into pure red, so that
		// default has zero green and blue.
		assertEquals(0xFFFF0000, prefs().getInt("fontColor", 0));
		assertEquals(0xFFFF0000, text(redrawn(preview), "吾").paint.getColor());
		pickColour(activity, R.id.RubyColorPicker, 10000, 80);
		assertEquals(0xFF00FF00, prefs().getInt("rubyColor", 0));
		assertEquals(0xFF00FF00, text(redrawn(preview), "わ").paint.getColor());
		// The blue bar's left end turns the background to 0xFFFFFF00: red and green stay full, so
		// the background starts white.
		pickColour(activity, R.id.BgColorPicker, 0, 140);
		assertEquals(0xFFFFFF00, prefs().getInt("bgColor", 0));
		// The canvas description records the background fill as "draw color" followed by the
		// colour's int value.
		assertTrue(redrawn(preview).getDescription().contains("draw color " + 0xFFFFFF00));

		// the screen opened again shows the chosen files
		SettingFontActivity again = open(R.id.btnTextSetting);
		// Each spinner's position is found again from the stored path.
		assertEquals(2, ((Spinner) again.findViewById(R.id.SpinnerFontFile)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) again.findViewById(R.id.SpinnerWallPaper)).getSelectedItemPosition());
	}

	/**
	 * Drives the size buttons far past both ends to check the caps: the body size stops at a
	 * quarter of the display's shorter side, the margin stops at 1 and the character margin ranges
	 * from 0 to 100.
	 */
	@Test
	public void sizesStayWithinTheirLimits() {
		SettingFontActivity activity = open(R.id.btnTextSetting);
		android.view.Display display = activity.getWindowManager().getDefaultDisplay();
		int shorter = Math.min(display.getWidth(), display.getHeight());
		// Makes sure the cap is above 40, so the cap minus 20 is still above the starting body
		// size of 20 and the steps down are not clamped.
		assertTrue(shorter / 4 > 40);
		TextView shown = activity.findViewById(R.id.etStr);
		for (int i = 0; i < 20; i++) {
			activity.findViewById(R.id.btnFontLLL).performClick();
		}
		// Twenty large steps reach the cap from any start; a 480-pixel shorter side, for example,
		// caps the size at 120 and two btnFontSSS clicks then give 100.
		assertEquals(shorter / 4, prefs().getInt("strSize", 0));
		assertEquals(String.valueOf(shorter / 4), shown.getText().toString());
		activity.findViewById(R.id.btnFontSSS).performClick();
		activity.findViewById(R.id.btnFontSSS).performClick();
		// Each btnFontSSS click lowers the body size by 10.
		assertEquals(shorter / 4 - 20, prefs().getInt("strSize", 0));
		((RadioGroup) activity.findViewById(R.id.radiogroup_size)).check(R.id.radio_size_mergine);
		activity.findViewById(R.id.btnFontSSS).performClick();
		// One large step down stops at 1, the margin's lower bound.
		assertEquals(1, prefs().getInt("marginSize", 0));
		((RadioGroup) activity.findViewById(R.id.radiogroup_size)).check(R.id.radio_size_fontmargine);
		activity.findViewById(R.id.btnFontS).performClick();
		// The character margin can reach 0, unlike the margin above; -1 as the default shows a
		// value was stored.
		assertEquals(0, prefs().getInt("strMarginSize", -1));
		for (int i = 0; i < 11; i++) {
			activity.findViewById(R.id.btnFontLLL).performClick();
		}
		// Eleven large steps from 0 stop at 100.
		assertEquals(100, prefs().getInt("strMarginSize", 0));
	}

	/** Binds a key through the key dialog: the captured key's name shows, OK stores it. */
	private static String bindKey(SettingOperateActivity activity, int button, int label, int keyCode) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog captures the key from the event sent to it; nothing is stored until OK.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		clickOk();
		// The label is read after OK, so it shows what was accepted.
		return ((TextView) activity.findViewById(label)).getText().toString();
	}

	@Test
	public void keyDialogCapturesTheKeyAndStoresIt() {
		// A stored keyMenu shows on open; keyNext has nothing stored and shows DPAD_LEFT. Labels
		// show the key's name without a KEYCODE_ prefix.
		prefs().edit().putInt("keyMenu", KeyEvent.KEYCODE_CAMERA).commit();
		SettingOperateActivity activity = open(R.id.btnOperateSetting);
		assertEquals("DPAD_LEFT", ((TextView) activity.findViewById(R.id.label_next)).getText().toString());
		assertEquals("CAMERA", ((TextView) activity.findViewById(R.id.label_menu)).getText().toString());

		assertEquals("VOLUME_DOWN", bindKey(activity, R.id.KeyMappingNextPicker, R.id.label_next,
				KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, prefs().getInt("keyNext", 0));
		assertEquals("VOLUME_UP", bindKey(activity, R.id.KeyMappingPrevPicker, R.id.label_prev,
				KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(KeyEvent.KEYCODE_VOLUME_UP, prefs().getInt("keyPrev", 0));
		assertEquals("SEARCH", bindKey(activity, R.id.KeyMappingMenuPicker, R.id.label_menu,
				KeyEvent.KEYCODE_SEARCH));
		assertEquals(KeyEvent.KEYCODE_SEARCH, prefs().getInt("keyMenu", 0));

		// a key with no name is refused: the label says so and no key code is kept
		assertEquals(activity.getString(R.string.label_invalid_key),
				bindKey(activity, R.id.KeyMappingPrevPicker, R.id.label_prev, 9999));
		// Key code 9999 has no name: the label shows the invalid-key text and keyPrev is stored as
		// -1.
		assertEquals(-1, prefs().getInt("keyPrev", 0));
	}

	private static void addShiori(String path, int line) {
		ContentValues v = new ContentValues();
		v.put("path", path);
		// Every row gets the same title; tests tell rows apart by path and line.
		v.put("title", "猫");
		v.put("line", line);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SHIORI, v);
	}

	/** The lines of the bookmarks stored for path. */
	private static List<Integer> shioriLines(String path) {
		List<Integer> lines = new ArrayList<Integer>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(SHIORI, null, "path = ?", new String[] { path }, null)) {
			while (c.moveToNext()) {
				// Lines come back in cursor order, one per stored row, so a duplicate row would
				// show as a second entry.
				lines.add(c.getInt(c.getColumnIndex("line")));
			}
		}
		return lines;
	}

	/**
	 * Exports settings and bookmarks, changes both, imports them back, then follows the backup
	 * screen's result through the hub to the file list.
	 */
	@Test
	public void backupExportsAndImportsSettingsAndBookmarks() throws Exception {
		// The backup folder is aoisora under sd_path; export writes aoisora_setting.bin and
		// aoisora_shiori.bin there.
		File backupDir = tmp.newFolder("aoisora");
		prefs().edit().putString("sd_path", tmp.getRoot().getPath()).putInt("strSize", 33)
				.putInt("paging", 10).putBoolean("jisage", false).commit();
		addShiori("/books/neko.txt", 5);
		addShiori("/books/inu.txt", 8);
		// the file list's menu opens the settings hub, the hub the backup screen
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		// The stored version keeps the launcher from showing its update notice, so the menu click
		// reaches the file list.
		prefs().edit().putInt("cr_version", 1).commit();
		FileListActivity list = startLauncher();
		shadowOf(list).clickMenuItem(0);
		Intent hubIntent = shadowOf(list).getNextStartedActivity();
		// Built from the list's own intent so the hub's later result can go back to the list.
		hub = Robolectric.buildActivity(SettingMainActivity.class, hubIntent).setup().get();

		SettingBackupActivity activity = open(R.id.btnBackUpSetting);
		// The export runs in the background once confirmed, so its toast is awaited; it names the
		// folder after the OK text.
		activity.findViewById(R.id.btnExport2).performClick();
		clickOk();
		assertEquals(activity.getString(R.string.pref_dialog_result_export_OK) + backupDir.getAbsolutePath(),
				awaitToast());
		String settings = new String(Files.readAllBytes(new File(backupDir, "aoisora_setting.bin").toPath()), "UTF-8");
		// Each setting is written as its key with a pair of its type and value, both as strings.
		assertTrue(settings, settings.contains("\"strSize\":[\"int\",\"33\"]"));
		String shiori = new String(Files.readAllBytes(new File(backupDir, "aoisora_shiori.bin").toPath()), "UTF-8");
		assertTrue(shiori, shiori.contains("neko.txt"));

		// Every exported value is changed, all bookmarks are deleted and neko.txt gets a different
		// line, so the import must restore each.
		prefs().edit().putInt("strSize", 12).putInt("paging", 11).putBoolean("jisage", true).commit();
		RuntimeEnvironment.getApplication().getContentResolver().delete(SHIORI, null, null);
		addShiori("/books/neko.txt", 9);
		activity.findViewById(R.id.btnImport2).performClick();
		clickOk();
		assertEquals(activity.getString(R.string.pref_dialog_result_import_OK) + backupDir.getAbsolutePath(),
				awaitToast());
		// Values stored after the export are overwritten by the imported ones.
		assertEquals(33, prefs().getInt("strSize", 0));
		assertEquals(10, prefs().getInt("paging", 0));
		assertFalse(prefs().getBoolean("jisage", true));
		// bookmarks are upserted: the changed one is put back, the missing one added
		assertEquals(java.util.Arrays.asList(5), shioriLines("/books/neko.txt"));
		assertEquals(java.util.Arrays.asList(8), shioriLines("/books/inu.txt"));
		assertTrue(activity.isFinishing());
		// A successful import finishes the screen with result code 99.
		assertEquals(99, shadowOf(activity).getResultCode());
		// its result goes back through the hub to the file list, which opens the settings again
		shadowOf(hub).receiveResult(lastOpened, 99, null);
		// The hub finishes when it gets the 99 result.
		assertTrue(hub.isFinishing());
		shadowOf(list).receiveResult(hubIntent, shadowOf(hub).getResultCode(), null);
		assertEquals(SettingMainActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Checks the refusals: no backup folder, a missing file, an empty file, and a file path that
	 * is a folder.
	 */
	@Test
	public void backupRefusesAMissingFolderOrBackupFile() throws Exception {
		prefs().edit().putString("sd_path", tmp.getRoot().getPath()).putInt("strSize", 33).commit();
		SettingBackupActivity activity = open(R.id.btnBackUpSetting);
		// no backup folder: neither export nor import starts
		activity.findViewById(R.id.btnExport1).performClick();
		// With no aoisora folder, the warning shows at once and no confirmation dialog opens.
		assertEquals(activity.getString(R.string.pref_dialog_warn_sd_notready), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		activity.findViewById(R.id.btnImport2).performClick();
		assertEquals(activity.getString(R.string.pref_dialog_warn_sd_notready), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a missing backup file, then an empty one: the settings stay and the screen stays open
		File backupDir = tmp.newFolder("aoisora");
		activity.findViewById(R.id.btnImport1).performClick();
		clickOk();
		// The failure toast names the full path of the missing settings file.
		assertTrue(awaitToast().contains(new File(backupDir, "aoisora_setting.bin").getPath()));
		new File(backupDir, "aoisora_setting.bin").createNewFile();
		activity.findViewById(R.id.btnImport1).performClick();
		clickOk();
		// An empty file is not valid JSON; the stored strSize keeps 33 and the screen stays open,
		// unlike a successful import.
		assertEquals("JSON format error", awaitToast());
		assertEquals(33, prefs().getInt("strSize", 0));
		assertFalse(activity.isFinishing());
		// an export that cannot write its file reports why
		new File(backupDir, "aoisora_setting.bin").delete();
		// A folder where the settings file should go makes the export's write fail.
		new File(backupDir, "aoisora_setting.bin").mkdir();
		activity.findViewById(R.id.btnExport1).performClick();
		clickOk();
		assertTrue(awaitToast().contains("aoisora_setting.bin"));
	}

	/** The storage path row of the application screen: list, set and clear buttons. */
	private static Button sdButton(SettingApplicationActivity activity, int index) {
		// The buttons sit in the view right after the edit field in its parent; child 0 lists
		// candidate folders, 1 sets the path and 2 clears it.
		View edit = activity.findViewById(R.id.et_user_sd);
		ViewGroup parent = (ViewGroup) edit.getParent();
		return (Button) ((ViewGroup) parent.getChildAt(parent.indexOfChild(edit) + 1)).getChildAt(index);
	}

	private static FileListActivity startLauncher() {
		// A new launcher activity is built on each call, so every call is a fresh start that runs
		// the update notice, crash report and auto-continue checks.
		return Robolectric.buildActivity(FileListActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
						.setClass(RuntimeEnvironment.getApplication(), FileListActivity.class))
				.setup().get();
	}

	@Test
	public void storagePathIsStoredAndTheFileListRootsThere() throws Exception {
		// External storage points at a different empty folder, so 檸檬.txt can only be listed
		// through the stored sd_path.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("internal-sd").toPath());
		File card = tmp.newFolder("card");
		new File(card, "檸檬.txt").createNewFile();
		prefs().edit().putInt("cr_version", 1).commit();

		SettingApplicationActivity activity = open(R.id.btnApplicationSetting);
		((EditText) activity.findViewById(R.id.et_user_sd)).setText(card.getPath());
		sdButton(activity, 1).performClick();
		// Setting the path asks for confirmation; it is stored only after OK.
		clickOk();
		assertEquals(card.getPath(), prefs().getString("sd_path", null));

		FileListActivity list = startLauncher();
		// btnSd lists the storage root, which must be the stored path.
		list.findViewById(R.id.btnSd).performClick();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.FileListView)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FileEntry) adapter.getItem(i)).getName());
		}
		assertTrue(names.toString(), names.contains("檸檬.txt"));
	}

	@Test
	public void storagePathRefusesWhatIsNotAFolder() throws Exception {
		File file = tmp.newFile("note.txt");
		prefs().edit().putString("sd_path", tmp.getRoot().getPath()).commit();
		SettingApplicationActivity activity = open(R.id.btnApplicationSetting);
		EditText edit = activity.findViewById(R.id.et_user_sd);
		// The field opens filled with the stored path.
		assertEquals(tmp.getRoot().getPath(), edit.getText().toString());

		// none of the known card folders exists here
		sdButton(activity, 0).performClick();
		// No candidate folder exists, so the list button shows only a toast.
		assertEquals("候補が見つかりません。必要であれば手動で入力下さい", ShadowToast.getTextOfLatestToast());
		edit.setText(file.getPath());
		sdButton(activity, 1).performClick();
		assertEquals("ディレクトリが存在しません", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A path naming a file is refused with a toast, no dialog opens and the stored path is
		// unchanged.
		assertEquals(tmp.getRoot().getPath(), prefs().getString("sd_path", null));
		// an empty field forgets the path
		edit.setText("");
		sdButton(activity, 1).performClick();
		// With an empty field the set button removes sd_path at once, without a dialog.
		assertNull(prefs().getString("sd_path", null));
	}

	@Test
	public void aboutUpdateNoticeAndLinks() throws Exception {
		// Opening the asset fails if it is missing, so this confirms the loaded URL names a real
		// file.
		AboutActivity about = open(R.id.btnAbout);
		String url = shadowOf((WebView) about.findViewById(R.id.AboutMainView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/en/about.html", url);
		about.getAssets().open("en/about.html").close();
		about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(about.isFinishing());
		// The ja-rJP qualifiers hold for the rest of this test, which is why the update notice
		// below loads from the jp folder too.
		RuntimeEnvironment.setQualifiers("ja-rJP");
		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("file:///android_asset/jp/about.html",
				shadowOf((WebView) about.findViewById(R.id.AboutMainView)).getLastLoadedUrl());
		about.getAssets().open("jp/about.html").close();

		// the update notice shows once after a version change; OK stores the version
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		// No cr_version is stored here, so this start shows the update notice.
		FileListActivity list = startLauncher();
		AlertDialog notice = clickOk();
		assertEquals(list.getString(R.string.title_update_history), shadowOf(notice).getTitle().toString());
		assertEquals("file:///android_asset/jp/whatsnew.html",
				shadowOf((WebView) shadowOf(notice).getView()).getLastLoadedUrl());
		assertEquals(1, prefs().getInt("cr_version", 0));
		// The first start after a version change also writes this readme into the app's files
		// folder.
		assertTrue(new File(list.getFilesDir(), "はじめにお読みください.txt").exists());
		ShadowAlertDialog.reset();
		startLauncher();
		// A second start with the version stored shows no notice.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// links with no app to open them
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an activity fail when nothing resolves the intent,
		// so the hub's tips button falls back to a toast; the hub is the one open() made.
		hub.findViewById(R.id.btnTips).performClick();
		assertEquals("Brawser not found!", ShadowToast.getTextOfLatestToast());
		prefs().edit().putBoolean("useAozoraProvider", true).commit();
		// With useAozoraProvider on, menu item 1 asks first, and its OK falls back to the
		// not-found toast.
		shadowOf(list).clickMenuItem(1);
		clickOk();
		assertEquals("Market not found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickingTheAdHidesAdsWhenNoAdsIsOn() {
		SettingApplicationActivity app = open(R.id.btnApplicationSetting);
		((CheckBox) app.findViewById(R.id.chkUseNoAds)).performClick();
		// One click stores use_no_ads as true.
		assertTrue(prefs().getBoolean("use_no_ads", false));

		ActivityController<SettingMainActivity> main = Robolectric.buildActivity(SettingMainActivity.class).setup();
		LinearLayout ads = main.get().findViewById(R.id.adlayout);
		assertEquals(1, ads.getChildCount());
		// Only the click is recorded; the ads are removed by the pause and resume that follow.
		ads.getChildAt(0).performClick();
		// the real ad leaves the app, which pauses the screen; it hides the ads on return
		main.pause().resume();
		assertEquals(0, ads.getChildCount());
	}

	/**
	 * Stores tmpterm directly to check which periods the screen accepts: 5 days ahead, 5 × 24 × 60
	 * × 60 × 1000 = 432,000,000 ms, is ignored, 60 seconds ahead hides the ads and a past time
	 * brings them back.
	 */
	@Test
	public void adsStayUnlessTheNoAdsPeriodHolds() {
		ActivityController<SettingMainActivity> main = Robolectric.buildActivity(SettingMainActivity.class).setup();
		LinearLayout ads = main.get().findViewById(R.id.adlayout);
		// a click without the setting does not hide them
		ads.getChildAt(0).performClick();
		// Without use_no_ads the click leaves the ad in place after returning.
		main.pause().resume();
		assertEquals(1, ads.getChildCount());
		assertEquals(View.VISIBLE, ads.getVisibility());
		// a period further away than the listener allows is ignored
		prefs().edit().putBoolean("use_no_ads", true)
				.putLong("tmpterm", System.currentTimeMillis() + 5L * 24 * 60 * 60 * 1000).commit();
		main.pause().resume();
		// The layout keeps its child, so that period hid nothing.
		assertEquals(1, ads.getChildCount());
		// once the period is over, the ads come back
		prefs().edit().putLong("tmpterm", System.currentTimeMillis() + 60000).commit();
		main.pause().resume();
		assertEquals(0, ads.getChildCount());
		prefs().edit().putLong("tmpterm", System.currentTimeMillis() - 1).commit();
		main.pause().resume();
		// A tmpterm already past restores the single ad on the next resume.
		assertEquals(1, ads.getChildCount());
	}

	/**
	 * Where the reporter writes: fixed from the storage root when its class loads, which may have been
	 * in an earlier test of this JVM whose folder is gone, so the folder is made again.
	 */
	private static File reportFile() throws Exception {
		// The private static field is read by reflection because the report path is not otherwise
		// reachable.
		java.lang.reflect.Field f = com.lorlelin.mokkouyou.android.aozora.gaiji.CrashReporter.class
				.getDeclaredField("reportFile");
		f.setAccessible(true);
		File report = (File) f.get(null);
		// Recreates the parent folder, which may have been deleted along with an earlier test's
		// temporary folder.
		report.getParentFile().mkdirs();
		return report;
	}

	@Test
	public void crashReportIsWrittenAndOfferedAtTheNextStart() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		prefs().edit().putInt("cr_version", 1).commit();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// Installed before the launcher starts so the reporter it installs can be seen to pass
		// each exception on to this handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				passedOn.add(e);
			}
		});
		startLauncher();
		File report = reportFile();
		assertEquals("aoisora_try_bugreport.txt", report.getName());
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crash.start();
		// The default handler runs on the crashing thread before it ends, so after join the report
		// is written and the exception passed on.
		crash.join();
		assertEquals(1, passedOn.size());
		assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("IllegalStateException: boom"));

		// the next start offers the report: preview (hidden and shown again), then cancel discards it
		startLauncher();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bugreport_title),
				shadowOf(dialog).getTitle().toString());
		// In the dialog body, child 2 toggles the preview and child 3 shows the report text.
		ViewGroup body = (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		body.getChildAt(2).performClick();
		TextView preview = (TextView) body.getChildAt(3);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertTrue(preview.getText().toString().contains("boom"));
		body.getChildAt(2).performClick();
		assertEquals(View.GONE, preview.getVisibility());
		body.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		// Cancel deletes the report, so the next start offers nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(report.exists());
		ShadowAlertDialog.reset();
		startLauncher();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// out of memory: only an empty report, and the next start just says so
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(crash, new OutOfMemoryError());
		// Called directly with an OutOfMemoryError, the reporter leaves an empty file.
		assertEquals(0, report.length());
		startLauncher();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bugreport_toast_memory),
				ShadowToast.getTextOfLatestToast());
		// The next start shows the memory toast and deletes the empty report instead of offering
		// it.
		assertFalse(report.exists());
	}

	/**
	 * Saves a reading position as a reader would, then checks that each launcher start opens the
	 * matching reader with that position.
	 */
	@Test
	public void autoContinueResumesTheLastReadingInTheChosenReader() {
		ShadowEnvironment.setExternalStorageDirectory(tmp.getRoot().toPath());
		prefs().edit().putInt("cr_version", 1).commit();
		// Auto-continue and orientation reverse are both switched on through their check boxes
		// before any position is saved.
		SettingApplicationActivity app = open(R.id.btnApplicationSetting);
		((CheckBox) app.findViewById(R.id.check_auto_continue)).performClick();
		((CheckBox) app.findViewById(R.id.check_orient_reverse)).performClick();

		// a text, as the reader saves its place
		ReadingPrefs.saveReadingPosition("/books/neko.zip|neko.txt", 7, 0, 3, 2, app, "MS932", false);
		// With auto-continue on, the launcher starts the reader at once, and the recorded intent
		// carries the saved place.
		Intent text = shadowOf(startLauncher()).getNextStartedActivity();
		assertEquals(ReadRevActivity.class.getName(), text.getComponent().getClassName());
		// A text inside an archive is saved as archive path, a bar and entry name; the intent
		// splits them into zipfile and zipentry.
		assertEquals("/books/neko.zip", text.getStringExtra("zipfile"));
		assertEquals("neko.txt", text.getStringExtra("zipentry"));
		assertEquals(7, text.getIntExtra("fileStartPage", 0));
		assertEquals(3, text.getIntExtra("text_line", 0));
		assertEquals("MS932", text.getStringExtra("text_encode"));

		// a picture folder (stored with its separator; right-to-left in the encode slot)
		ReadingPrefs.saveReadingPosition("/pics/comic" + File.separator, 4, 0, 1, 0, app, "true", false);
		// A path ending with the separator opens the picture reader.
		Intent pict = shadowOf(startLauncher()).getNextStartedActivity();
		assertEquals(PictRevActivity.class.getName(), pict.getComponent().getClassName());
		// The trailing separator is dropped from the folder path.
		assertEquals("/pics/comic", pict.getStringExtra("fileDir"));
		assertEquals(4, pict.getIntExtra("fileLine", 0));
		// The "true" saved in the encoding slot becomes right2left.
		assertTrue(pict.getBooleanExtra("right2left", false));
	}
}
