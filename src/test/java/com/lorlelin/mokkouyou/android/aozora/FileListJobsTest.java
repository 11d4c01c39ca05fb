/*
 * Robolectric tests that drive FileListActivity and the screens it opens (bookmarks, favourites
 * editor, search, the external-intent entry) by tapping views, pressing dialog buttons and reading
 * toasts, intents and preferences. setUp points external storage at a fresh temporary folder
 * holding a fixed tree, clears the activity's static root and marks the app as run before. Helpers
 * wrap list taps, long-press menus, the latest dialog and the next started activity. Background
 * jobs are awaited by idling the main looper until a condition holds. Started activities are not
 * run: their intents are checked, and where a test needs the next screen it builds that activity
 * from the intent itself.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lorlelin.mokkouyou.android.aozora.activity.FavDirListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.IntentActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PictActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadingActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SearchableActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ShioriListActivity;
import com.lorlelin.mokkouyou.android.aozora.filelist.FileEntry;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ReadingPrefs;
import com.lorlelin.mokkouyou.android.aozora.provider.AoisoraSearchSuggestion;

/** The library jobs of the file list, started as the app starts them, on a storage folder made here. */
@RunWith(RobolectricTestRunner.class)
public class FileListJobsTest {
	/**
	 * Content URI of the bookmark provider. Tests seed and read its rows directly through the
	 * content resolver.
	 */
	static final Uri SHIORI = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File root;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// the internal root is kept in a static field; each test has its own files dir
		java.lang.reflect.Field rootDir = FileListActivity.class.getDeclaredField("rootDir");
		rootDir.setAccessible(true);
		rootDir.set(null, null);
		root = tmp.getRoot();
		// Storage paths the app derives from external storage resolve inside this test's temporary
		// folder.
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		// Three lines: title, author and body. The rename test builds a name from the first two.
		write(new File(root, "a.txt"), "吾輩は猫である\n夏目漱石\n本文\n");
		// Each entry's body is its own name. The list shows only the text entry, while the images
		// matter for unzip and the image viewer.
		zip(new File(root, "Arc.zip"), "a/story.txt", "img/1.png", "img/2.png");
		write(new File(root, "pics/1.png"), "png");
		// Forty folders, d00 to d39, make the books listing long enough to scroll; only d25 gets a
		// file.
		for (int i = 0; i < 40; i++) new File(root, String.format("books/d%02d", i)).mkdirs();
		write(new File(root, "books/d25/inner.txt"), "x");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// the app has run before: no update-history dialog
		prefs.edit().putInt("cr_version", 1).commit();
	}

	/**
	 * Creates missing parent folders and writes the text as UTF-8.
	 */
	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	static void zip(File f, String... names) throws Exception {
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		for (String n : names) {
			z.putNextEntry(new ZipEntry(n));
			z.write(n.getBytes("UTF-8"));
			z.closeEntry();
		}
		z.close();
	}

	static void idle() {
		// Runs every task already posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background task's result shows. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// At most 2000 rounds of 5 ms, about ten seconds. It returns without failing on timeout,
		// leaving the following assertion to fail.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			idle();
			Thread.sleep(5);
		}
		// One more idle, so that work posted just before the check held also runs.
		idle();
	}

	ActivityController<FileListActivity> launcher() {
		// The launcher intent, as the home screen starts the app.
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	ActivityController<FileListActivity> start(Intent intent) {
		// Any intent passed in is aimed at FileListActivity, keeping its action, category and
		// extras.
		intent.setClass(RuntimeEnvironment.getApplication(), FileListActivity.class);
		// setup runs the lifecycle through resume, and the idle lets anything the start posted to
		// the main looper run.
		ActivityController<FileListActivity> c = Robolectric.buildActivity(FileListActivity.class, intent).setup();
		idle();
		return c;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.FileListView);
	}

	static String path(Activity a) {
		return ((TextView) a.findViewById(R.id.TextPath)).getText().toString();
	}

	static List<String> names(ListView l) {
		ListAdapter adapter = l.getAdapter();
		List<String> names = new ArrayList<String>();
		// Adapter items are FileEntry objects, and the names include the .. row where the listing
		// has one.
		for (int i = 0; i < adapter.getCount(); i++) names.add(((FileEntry) adapter.getItem(i)).getName());
		return names;
	}

	static void tap(ListView l, String name) {
		idle();
		int pos = names(l).indexOf(name);
		// A fresh row view from the adapter stands in for the tapped row, and the position is
		// passed as the id too.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		idle();
	}

	/** Long-presses a row and picks an item of the menu it shows. */
	static void menu(ListView l, String name, int item) {
		idle();
		int pos = names(l).indexOf(name);
		// Calls the long-click listener directly with no row view. The menu it shows is then the
		// latest dialog.
		l.getOnItemLongClickListener().onItemLongClick(l, null, pos, pos);
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static AlertDialog dialog() {
		// The most recently shown dialog anywhere in the test, not only in the current activity.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent next(Activity a, Class<?> expected) {
		// Each call removes one intent from the started-activities queue, so two checks need two
		// starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** A bookmark row as the readers store it (update inserts a new path). */
	static void bookmark(String path, String title, int line, long date, int baseLine, String encode, int horizontal) {
		ContentValues v = new ContentValues();
		v.put("path", path);
		v.put("title", title);
		v.put("line", line);
		// Seeded rows always get total_page 10 and base_index -1; the other columns come from the
		// arguments.
		v.put("total_page", 10);
		v.put("modify_date", date);
		v.put("base_line", baseLine);
		v.put("base_index", -1);
		v.put("text_encode", encode);
		v.put("horizontal", horizontal);
		RuntimeEnvironment.getApplication().getContentResolver().update(SHIORI, v, "path = ?", new String[] { path });
	}

	@Test
	public void browsesStorageInternalAndFavouritesAndKeepsTheScrollPosition() throws Exception {
		// Favourites are five slots joined by |. The first slot is labelled 絵 and points at pics.
		prefs.edit().putString("pref_fav_dir_labels", "絵||||").putString("pref_fav_dirs", new File(root, "pics") + "||||").commit();
		FileListActivity a = launcher().get();
		File internal = a.getFilesDir();
		// A launcher start lists the app's internal files folder first.
		assertEquals(internal.getAbsolutePath(), path(a));
		a.findViewById(R.id.btnSd).performClick();
		assertEquals(root.getAbsolutePath(), path(a));
		assertTrue(names(list(a)).containsAll(Arrays.asList("..", "books", "pics", "a.txt", "Arc.zip")));

		tap(list(a), "books");
		ListView l = list(a);
		int d25 = names(l).indexOf("d25");
		// Scrolls d25 to the top. After entering it and coming back, the list must show the same
		// first row.
		l.setSelection(d25);
		idle();
		tap(l, "d25");
		assertEquals(Arrays.asList("..", "inner.txt"), names(l));
		tap(l, "..");
		assertEquals(new File(root, "books").getAbsolutePath(), path(a));
		assertEquals(d25, l.getFirstVisiblePosition());

		// btnFlash returns to internal storage, and btnFav shows a chooser of favourite labels.
		a.findViewById(R.id.btnFlash).performClick();
		assertEquals(internal.getAbsolutePath(), path(a));
		a.findViewById(R.id.btnFav).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(new File(root, "pics").getAbsolutePath(), path(a));

		// "sd_path" overrides the external storage
		prefs.edit().putString("sd_path", new File(root, "books").getAbsolutePath()).commit();
		FileListActivity b = launcher().get();
		b.findViewById(R.id.btnSd).performClick();
		assertEquals(new File(root, "books").getAbsolutePath(), path(b));
	}

	@Test
	public void browseErrorsShowToastsAndKeepTheList() throws Exception {
		// A favourite whose folder was never created.
		prefs.edit().putString("pref_fav_dir_labels", "消えた||||").putString("pref_fav_dirs", new File(root, "gone") + "||||").commit();
		FileListActivity a = launcher().get();
		a.findViewById(R.id.btnSd).performClick();
		tap(list(a), "books");
		// a folder removed while listed
		new File(root, "books/d03").delete();
		// The row for d03 is still listed although the folder is gone.
		tap(list(a), "d03");
		assertEquals(string(R.string.error_file_missing), toast());
		assertEquals(new File(root, "books").getAbsolutePath(), path(a));
		// a favourite that no longer exists
		a.findViewById(R.id.btnFav).performClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("フォルダが存在しません", toast());
		assertEquals(new File(root, "books").getAbsolutePath(), path(a));
		// an unreadable storage root (a new start shows the last folder)
		prefs.edit().putString("sd_path", new File(root, "nowhere").getAbsolutePath()).commit();
		FileListActivity b = launcher().get();
		b.findViewById(R.id.btnSd).performClick();
		// The storage root from sd_path does not exist, so the button shows an error toast and the
		// list stays where the start put it.
		assertEquals(string(R.string.error_sd_error), toast());
		assertEquals(new File(root, "books").getAbsolutePath(), path(b));
	}

	@Test
	public void sortsByEachEntryOfTheSortMenuAndAppliesTheSmallListSetting() throws Exception {
		File dir = new File(root, "sort");
		// Sizes are 300, 100 and 10 bytes for a.txt, b.zip and c.txt. The times make a.txt the
		// oldest file and c.txt the newest, and b_dir older than a_dir.
		write(new File(dir, "a.txt"), "300 bytes" + new String(new char[291]).replace('\0', 'x'));
		write(new File(dir, "b.zip"), new String(new char[100]).replace('\0', 'x'));
		write(new File(dir, "c.txt"), "0123456789");
		new File(dir, "a_dir").mkdir();
		new File(dir, "b_dir").mkdir();
		long t = 1500000000000L;
		new File(dir, "b_dir").setLastModified(t);
		new File(dir, "a_dir").setLastModified(t + 1000);
		new File(dir, "a.txt").setLastModified(t);
		new File(dir, "b.zip").setLastModified(t + 1000);
		new File(dir, "c.txt").setLastModified(t + 2000);
		ActivityController<FileListActivity> c = launcher();
		FileListActivity a = c.get();
		a.findViewById(R.id.btnSd).performClick();
		tap(list(a), "sort");

		// The six sort entries are name, size and date, each ascending then descending. Ascending
		// puts .. first and folders before files, and descending is the exact reverse. Under size,
		// folders keep name order; under date, they follow their times.
		String[][] expected = {
				{ "..", "a_dir", "b_dir", "a.txt", "b.zip", "c.txt" },
				{ "c.txt", "b.zip", "a.txt", "b_dir", "a_dir", ".." },
				{ "..", "a_dir", "b_dir", "c.txt", "b.zip", "a.txt" },
				{ "a.txt", "b.zip", "c.txt", "b_dir", "a_dir", ".." },
				{ "..", "b_dir", "a_dir", "a.txt", "b.zip", "c.txt" },
				{ "c.txt", "b.zip", "a.txt", "a_dir", "b_dir", ".." } };
		for (int order = 0; order < 6; order++) {
			shadowOf(a).clickMenuItem(R.id.menu_sort);
			shadowOf(dialog()).clickOnItem(order);
			// Each order is chosen from the sort menu's dialog by its position.
			assertEquals("sort " + order, Arrays.asList(expected[order]), names(list(a)));
		}
		// Back to name order before the row layout checks.
		shadowOf(a).clickMenuItem(R.id.menu_sort);
		shadowOf(dialog()).clickOnItem(0);

		// small rows by default; the setting takes effect when the list shows again
		ListView l = list(a);
		// With the default smallListing, a row is one horizontal LinearLayout; with the setting
		// off, it becomes vertical after pause and resume.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) l.getAdapter().getView(0, null, l)).getOrientation());
		prefs.edit().putBoolean("smallListing", false).commit();
		// Pause and resume apply the changed setting and keep the current folder, and the same
		// ListView is reused.
		c.pause().resume();
		assertEquals(dir.getAbsolutePath(), path(a));
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) l.getAdapter().getView(0, null, l)).getOrientation());
	}

	@Test
	public void opensAZipReadsAnEntryAndReturnsToTheZipAndUnzips() throws Exception {
		ActivityController<FileListActivity> c = launcher();
		FileListActivity a = c.get();
		a.findViewById(R.id.btnSd).performClick();
		tap(list(a), "Arc.zip");
		// Inside a zip, the path bar shows the zip's name instead of a path, and the rows are its
		// text entries.
		assertEquals("Arc.zip", path(a));
		assertEquals(Arrays.asList("..", "a/story.txt"), names(list(a)));
		tap(list(a), "a/story.txt");
		Intent read = next(a, ReadingActivity.class);
		// The reader gets the zip's absolute path and the entry name in separate extras.
		assertEquals(new File(root, "Arc.zip").getAbsolutePath(), read.getStringExtra("zipfile"));
		assertEquals("a/story.txt", read.getStringExtra("zipentry"));
		// back from the reader: the zip listing again
		c.pause();
		// Delivers the reader's result to the paused list, as a return from the reader would.
		shadowOf(a).receiveResult(read, Activity.RESULT_OK, null);
		c.resume();
		idle();
		assertEquals("Arc.zip", path(a));
		// the entry's menu (zipTextMenues): open horizontal, details
		menu(list(a), "a/story.txt", 0);
		assertTrue(next(a, ReadingActivity.class).getBooleanExtra("horizontal", false));
		menu(list(a), "a/story.txt", 1);
		assertEquals("a/story.txt", ((TextView) dialog().findViewById(R.id.detail_file_name)).getText().toString());

		// the zip's menu (zipMenues): unzip, unzip hidden, images
		tap(list(a), "..");
		menu(list(a), "Arc.zip", 0);
		// Entry 0 unzips into a folder named after the zip, next to it, and entry 1 into the same
		// name with a leading dot. Each asks for confirmation first.
		ok();
		// Extraction runs in the background, so the wait ends when the refreshed list shows the
		// new folder.
		waitFor(() -> names(list(a)).contains("Arc"));
		assertTrue(new File(root, "Arc/a/story.txt").isFile());
		assertTrue(new File(root, "Arc/img/2.png").isFile());
		menu(list(a), "Arc.zip", 1);
		ok();
		waitFor(() -> names(list(a)).contains(".Arc"));
		assertTrue(new File(root, ".Arc/a/story.txt").isFile());
		assertTrue(new File(root, ".Arc/img/1.png").isFile());
		menu(list(a), "Arc.zip", 2);
		// Entry 2 opens the zip itself in the image viewer.
		assertEquals(new File(root, "Arc.zip").getAbsolutePath(), next(a, PictActivity.class).getStringExtra("fileDir"));
	}

	@Test
	public void aBrokenZipListsItsFolderAndFailsToUnzip() throws Exception {
		// A text file with a .zip name.
		write(new File(root, "bad.zip"), "not a zip");
		FileListActivity a = launcher().get();
		a.findViewById(R.id.btnSd).performClick();
		tap(list(a), "bad.zip");
		// Opening it fails with the missing-file toast, and the listing stays at the root.
		assertEquals(string(R.string.error_file_missing), toast());
		assertEquals(root.getAbsolutePath(), path(a));
		menu(list(a), "bad.zip", 0);
		ok();
		// Unzipping it reports a fixed message and creates no folder.
		waitFor(() -> "some of file is not decompressed".equals(toast()));
		assertEquals("some of file is not decompressed", toast());
		assertFalse(new File(root, "bad").exists());
	}

	@Test
	public void fileMenusRenameShowDetailsDeleteAddFavouriteAndOpenImages() throws Exception {
		String old = new File(root, "a.txt").getAbsolutePath();
		// A bookmark and a last-read position for a.txt, so the rename can be shown to move both
		// to the new path.
		bookmark(old, "猫", 3, 1, 0, "UTF-8", 0);
		ReadingPrefs.saveReadingPosition(old, 3, -1, 0, 0, RuntimeEnvironment.getApplication(), "UTF-8", false);
		write(new File(root, "old/x.txt"), "x");
		FileListActivity a = launcher().get();
		a.findViewById(R.id.btnSd).performClick();

		// rename (fileMenues 2): the joined first two lines, ".txt" added
		menu(list(a), "a.txt", 2);
		AlertDialog rename = dialog();
		TextView name = (TextView) rename.findViewById(R.id.etNewName);
		// The rename field starts with the current name, extension included.
		assertEquals("a.txt", name.getText().toString());
		rename.findViewById(R.id.btn3).performClick();
		// btn3 builds [second line]first line from the text, here [夏目漱石]吾輩は猫である, and OK then adds
		// .txt.
		assertEquals("[夏目漱石]吾輩は猫である", name.getText().toString());
		ok();
		File renamed = new File(root, "[夏目漱石]吾輩は猫である.txt");
		assertTrue(renamed.isFile());
		assertFalse(new File(old).exists());
		assertTrue(names(list(a)).contains(renamed.getName()));
		// The last-read file setting and the bookmark row now name the new path.
		assertEquals(renamed.getAbsolutePath(), prefs.getString("reading.File", null));
		android.database.Cursor rows = a.getContentResolver().query(SHIORI, null, "path = ?", new String[] { renamed.getAbsolutePath() }, null);
		// Exactly one bookmark row carries the new path.
		assertEquals(1, rows.getCount());
		rows.close();

		// details (fileMenues 3)
		menu(list(a), renamed.getName(), 3);
		assertEquals(renamed.getName(), ((TextView) dialog().findViewById(R.id.detail_file_name)).getText().toString());
		// The details dialog shows the name and the containing folder separately.
		assertEquals(root.getAbsolutePath(), ((TextView) dialog().findViewById(R.id.detail_file_path)).getText().toString());

		// delete a folder with its confirm dialog (folderMenues 0)
		menu(list(a), "old", 0);
		// Deleting a folder asks first, quoting its name.
		assertEquals("「old」を削除しますか？", shadowOf(dialog()).getMessage().toString());
		ok();
		// The folder is deleted in the background, together with its contents.
		waitFor(() -> !names(list(a)).contains("old"));
		assertFalse(new File(root, "old").exists());

		// images (folderMenues 1) and favourites (folderMenues 3)
		menu(list(a), "pics", 1);
		// Folder menu entry 1 opens the folder in the image viewer, and entry 3 opens the
		// favourites editor with the folder in ext_dir.
		assertEquals(new File(root, "pics").getAbsolutePath(), next(a, PictActivity.class).getStringExtra("fileDir"));
		menu(list(a), "pics", 3);
		assertEquals(new File(root, "pics").getAbsolutePath(), next(a, FavDirListActivity.class).getStringExtra("ext_dir"));
	}

	@Test
	public void fileActionErrorsLeaveTheFilesAlone() throws Exception {
		write(new File(root, "one.txt"), "only one line");
		// A folder inside the internal files folder, listed on the launcher's first screen.
		write(new File(filesDir(), "本/x.txt"), "x");
		FileListActivity a = launcher().get();
		// an internal folder cannot be a favourite
		menu(list(a), "本", 3);
		assertEquals("本体は登録できません", toast());
		// The refused favourite starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btnSd).performClick();
		// a text without a second line offers only its first; a name another file has is refused
		menu(list(a), "one.txt", 2);
		assertFalse(dialog().findViewById(R.id.btn2).isEnabled());
		((TextView) dialog().findViewById(R.id.etNewName)).setText("a");
		// a plus the added .txt is a.txt, which exists, so the rename is refused and one.txt
		// stays.
		ok();
		assertEquals("リネーム失敗", toast());
		assertTrue(new File(root, "one.txt").exists());
		// the file went away before the rename
		menu(list(a), "a.txt", 2);
		// The file is removed after its rename dialog is open.
		new File(root, "a.txt").delete();
		((TextView) dialog().findViewById(R.id.etNewName)).setText("b");
		ok();
		assertEquals("リネーム失敗", toast());
		assertFalse(new File(root, "b.txt").exists());
		// delete cancelled
		menu(list(a), "Arc.zip", 3);
		// Zip menu entry 3 is delete, and the negative button cancels it.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(new File(root, "Arc.zip").exists());
	}

	static File filesDir() {
		// The app's internal files folder under Robolectric.
		return RuntimeEnvironment.getApplication().getFilesDir();
	}

	@Test
	public void favouritesEditorAddsEditsClearsAndTheListShowsThem() throws Exception {
		write(new File(root, "books/d07/本.txt"), "x");
		FileListActivity a = launcher().get();
		// internal storage is not registered, and there is nothing to show yet
		shadowOf(a).clickMenuItem(R.id.menu_add_dir);
		assertEquals("本体は登録できません", toast());
		a.findViewById(R.id.btnFav).performClick();
		// Until a slot is filled, the favourites button only shows a toast.
		assertEquals("フォルダが登録されていません", toast());
		a.findViewById(R.id.btnSd).performClick();
		tap(list(a), "books");
		tap(list(a), "d07");
		// add the current folder
		shadowOf(a).clickMenuItem(R.id.menu_add_dir);
		// The editor intent from the menu is turned into a real activity so that its views can be
		// used.
		FavDirListActivity add = Robolectric.buildActivity(FavDirListActivity.class, next(a, FavDirListActivity.class)).setup().get();
		((TextView) add.findViewById(R.id.etDirLableCur)).setText("本棚");
		// btnDirUpd2 fills the second slot. The stored strings keep five slots, so the label lands
		// between the first and second separators.
		add.findViewById(R.id.btnDirUpd2).performClick();
		String d07 = new File(root, "books/d07").getAbsolutePath();
		assertEquals("|本棚|||", prefs.getString("pref_fav_dir_labels", null));
		assertEquals("|" + d07 + "|||", prefs.getString("pref_fav_dirs", null));
		// edit: another slot by hand (its label from the path), then clear it again
		shadowOf(a).clickMenuItem(R.id.menu_edit_dir);
		FavDirListActivity edit = Robolectric.buildActivity(FavDirListActivity.class, next(a, FavDirListActivity.class)).setup().get();
		// The editor shows each slot's saved path in its field.
		assertEquals(d07, ((TextView) edit.findViewById(R.id.etDirPath2)).getText().toString());
		((TextView) edit.findViewById(R.id.etDirPath4)).setText(new File(root, "pics").getAbsolutePath());
		edit.findViewById(R.id.btnDirUpd4).performClick();
		assertEquals("|本棚||pics|", prefs.getString("pref_fav_dir_labels", null));
		assertEquals("|" + d07 + "||" + new File(root, "pics").getAbsolutePath() + "|", prefs.getString("pref_fav_dirs", null));
		// Deleting slot four empties both its label and its path.
		edit.findViewById(R.id.btnDirDel4).performClick();
		assertEquals("|本棚|||", prefs.getString("pref_fav_dir_labels", null));
		assertEquals("|" + d07 + "|||", prefs.getString("pref_fav_dirs", null));
		edit.findViewById(R.id.btnDirUpd1).performClick();
		// An empty first slot cannot be saved.
		assertEquals("パスは空では登録できません。", toast());

		// the file list: a chooser of the labels, or one list of their contents
		a.findViewById(R.id.btnFlash).performClick();
		a.findViewById(R.id.btnFav).performClick();
		// The chooser lists only filled slots, here one.
		assertEquals(1, dialog().getListView().getAdapter().getCount());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(d07, path(a));
		// With use_fav_as_list, the button shows the favourites' contents as one list titled
		// お気に入り.
		prefs.edit().putBoolean("use_fav_as_list", true).commit();
		FileListActivity b = launcher().get();
		b.findViewById(R.id.btnFav).performClick();
		// The path bar shows the list's title instead of a folder.
		assertEquals("お気に入り", path(b));
		assertEquals(Arrays.asList("本.txt"), names(list(b)));
		// The favourites list is remembered as mode 4.
		assertEquals(4, prefs.getInt("fileList.Modes", 0));
	}

	static List<String> titles(ListView l) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// The title is read from each row's ShioriTitle view.
			titles.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.ShioriTitle)).getText().toString());
		}
		return titles;
	}

	static void tapRow(ListView l, int pos) {
		// Unlike tap, the adapter's row id is passed instead of the position.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, l.getItemIdAtPosition(pos));
		idle();
	}

	ShioriListActivity bookmarks(FileListActivity a) {
		a.findViewById(R.id.btnShiori).performClick();
		// The button only starts the bookmarks screen. The test builds that screen from the intent
		// and idles so its rows load.
		ShioriListActivity s = Robolectric.buildActivity(ShioriListActivity.class, next(a, ShioriListActivity.class)).setup().get();
		idle();
		return s;
	}

	@Test
	public void bookmarksListOpensDeletesAndCleansTheReadersRows() throws Exception {
		String text = new File(root, "a.txt").getAbsolutePath();
		// A zip entry bookmark joins the zip path and the entry name with |.
		String entry = new File(root, "Arc.zip").getAbsolutePath() + "|a/story.txt";
		// Picture folders are stored under ReadingPrefs.withSeparator of their path. For them,
		// text_encode holds "true" and base_line holds the fit mode.
		String pics = ReadingPrefs.withSeparator(new File(root, "pics").getAbsolutePath());
		bookmark(text, "猫", 5, 4, 12, "MS932", 1);
		bookmark(entry, "物語", 2, 3, 0, "UTF-8", 0);
		bookmark(pics, "絵", 4, 2, 1, "true", 0);
		bookmark(new File(root, "gone.txt").getAbsolutePath(), "消えた本", 1, 1, 0, "MS932", 0);
		ActivityController<FileListActivity> c = launcher();
		FileListActivity a = c.get();
		ShioriListActivity s = bookmarks(a);
		ListView l = (ListView) s.findViewById(R.id.ShioriListView);
		// Rows are ordered by modify_date, newest first: 4, 3, 2, 1.
		assertEquals(Arrays.asList("猫", "物語", "絵", "消えた本"), titles(l));
		// Opening the bookmarks list records mode 3 in fileList.Modes.
		assertEquals(3, prefs.getInt("fileList.Modes", 0));

		// each opens at its page: a text, a zip entry, a picture folder
		tapRow(l, 0);
		Intent read = next(s, ReadingActivity.class);
		assertEquals(text, read.getStringExtra("file"));
		// fileStartPage is the stored line less one: 5 gives 4 here, and 2 gives 1 for the zip
		// entry.
		assertEquals(4, read.getIntExtra("fileStartPage", -1));
		// text_line comes from base_line, and horizontal from the horizontal column.
		assertEquals(12, read.getIntExtra("text_line", -1));
		assertTrue(read.getBooleanExtra("horizontal", false));
		tapRow(l, 1);
		read = next(s, ReadingActivity.class);
		assertEquals(new File(root, "Arc.zip").getAbsolutePath(), read.getStringExtra("zipfile"));
		assertEquals("a/story.txt", read.getStringExtra("zipentry"));
		assertEquals(1, read.getIntExtra("fileStartPage", -1));
		tapRow(l, 2);
		Intent pict = next(s, PictActivity.class);
		assertEquals(new File(root, "pics").getAbsolutePath(), pict.getStringExtra("fileDir"));
		// For images, the line is passed as stored, base_line becomes fitMode and "true" becomes
		// right2left.
		assertEquals(4, pict.getIntExtra("fileLine", -1));
		assertEquals(1, pict.getIntExtra("fitMode", -1));
		assertTrue(pict.getBooleanExtra("right2left", false));

		// a long press deletes one
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, l.getItemIdAtPosition(1));
		ok();
		// Only the long-pressed row is gone.
		assertEquals(Arrays.asList("猫", "絵", "消えた本"), titles(l));

		// the menu cleans the rows whose files are gone
		shadowOf(s).clickMenuItem(R.id.menu_delete_shiori);
		// The scan shows a progress dialog while it runs, so the wait ends when the result dialog
		// replaces it.
		waitFor(() -> !(dialog() instanceof ProgressDialog));
		// Each missing title is listed after the message, followed by CRLF.
		assertEquals(string(R.string.dialog_clean_shiori_message) + "消えた本\r\n", shadowOf(dialog()).getMessage().toString());
		ok();
		// Confirming removes the listed rows in the background.
		waitFor(() -> titles(l).size() == 2);
		assertEquals(Arrays.asList("猫", "絵"), titles(l));
		shadowOf(s).clickMenuItem(R.id.menu_delete_shiori);
		waitFor(() -> !(dialog() instanceof ProgressDialog));
		// A second scan finds nothing and says so.
		assertEquals(string(R.string.dialog_clean_shiori_none), shadowOf(dialog()).getMessage().toString());

		// the storage button goes back to the file list's storage root
		s.findViewById(R.id.btnSd).performClick();
		// The storage button finishes the bookmarks screen, and its result code is then handed to
		// the file list.
		assertTrue(s.isFinishing());
		c.pause();
		shadowOf(a).receiveResult(new Intent(a, ShioriListActivity.class), shadowOf(s).getResultCode(), null);
		c.resume();
		// The file list then shows the storage root.
		assertEquals(root.getAbsolutePath(), path(a));
	}

	@Test
	public void bookmarksListOffersToDeleteWhenTheReaderFindsNoFile() throws Exception {
		bookmark(new File(root, "gone.txt").getAbsolutePath(), "消えた本", 1, 2, 0, "MS932", 0);
		bookmark(ReadingPrefs.withSeparator(new File(root, "gone").getAbsolutePath()), "消えた絵", 1, 1, 0, "true", 0);
		// the last screen was the bookmarks list: the app starts there
		prefs.edit().putInt("fileList.Modes", 3).commit();
		FileListActivity a = launcher().get();
		Intent start = next(a, ShioriListActivity.class);
		// The list was started with mode true, as at app start.
		assertTrue(start.getBooleanExtra("mode", false));
		ActivityController<ShioriListActivity> c = Robolectric.buildActivity(ShioriListActivity.class, start).setup();
		ShioriListActivity s = c.get();
		ListView l = (ListView) s.findViewById(R.id.ShioriListView);
		for (int row = 0; row < 2; row++) {
			// Row 0 every time, because after the first row is deleted the second moves up.
			tapRow(l, 0);
			Intent reader = shadowOf(s).getNextStartedActivity();
			// the readers finish with -900 / -910 and their launch intent
			c.pause();
			// Row 0 is first the text (newer date), then the folder. The text reader's -900 and
			// the picture reader's -910 each lead to the delete prompt.
			shadowOf(s).receiveResult(reader, row == 0 ? -900 : -910, reader);
			c.resume();
			assertEquals(string(R.string.dialog_shiori_delete_message), shadowOf(dialog()).getMessage().toString());
			ok();
		}
		// Confirming both prompts leaves the list empty.
		assertEquals(0, l.getAdapter().getCount());
	}

	@Test
	public void continueReopensTheLastTextOrImageBookAtItsPlace() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		String text = new File(root, "a.txt").getAbsolutePath();
		ReadingPrefs.saveReadingPosition(text, 7, -1, 3, 2, app, "UTF-8", true);
		FileListActivity a = launcher().get();
		a.findViewById(R.id.btnContinue).performClick();
		Intent read = next(a, ReadingActivity.class);
		assertEquals(text, read.getStringExtra("file"));
		assertEquals(7, read.getIntExtra("fileStartPage", -1));
		assertEquals(3, read.getIntExtra("text_line", -1));
		assertEquals(2, read.getIntExtra("text_index", -1));
		assertEquals("UTF-8", read.getStringExtra("text_encode"));
		assertTrue(read.getBooleanExtra("horizontal", false));

		// an image folder, from the bookmarks list's button
		String pics = ReadingPrefs.withSeparator(new File(root, "pics").getAbsolutePath());
		// For an image folder, 5 becomes fileLine, the next 1 becomes fitMode, "true" becomes
		// right2left, and the trailing strings fill the page strategies.
		ReadingPrefs.saveReadingPosition(pics, 5, -1, 1, -1, app, "true", false, "even", "odd");
		ShioriListActivity s = bookmarks(a);
		s.findViewById(R.id.btnContinue).performClick();
		Intent pict = next(s, PictActivity.class);
		assertEquals(new File(root, "pics").getAbsolutePath(), pict.getStringExtra("fileDir"));
		assertEquals(5, pict.getIntExtra("fileLine", -1));
		assertEquals(1, pict.getIntExtra("fitMode", -1));
		assertTrue(pict.getBooleanExtra("right2left", false));
		assertEquals("odd", pict.getStringExtra("strategyOdd"));

		// "autoContinue": the app starts in the last book
		prefs.edit().putBoolean("autoContinue", true).commit();
		// With autoContinue, a launcher start goes straight to the last book, here the image
		// folder.
		assertEquals(new File(root, "pics").getAbsolutePath(), next(launcher().get(), PictActivity.class).getStringExtra("fileDir"));
		// so does the bookmarks list the app started in, made again (say, turned) after the setting
		s = Robolectric.buildActivity(ShioriListActivity.class, new Intent().putExtra("mode", true)).setup().get();
		assertEquals(new File(root, "pics").getAbsolutePath(), next(s, PictActivity.class).getStringExtra("fileDir"));
	}

	@Test
	public void continueDoesNothingOnceTheReaderFoundNoFile() throws Exception {
		ReadingPrefs.saveReadingPosition(new File(root, "gone.txt").getAbsolutePath(), 7, -1, 3, 2,
				RuntimeEnvironment.getApplication(), "UTF-8", false);
		ActivityController<FileListActivity> c = launcher();
		FileListActivity a = c.get();
		a.findViewById(R.id.btnContinue).performClick();
		Intent read = next(a, ReadingActivity.class);
		c.pause();
		// -900 from the reader marks the last book as missing: a toast is shown, and continue then
		// starts nothing.
		shadowOf(a).receiveResult(read, -900, read);
		c.resume();
		assertEquals(string(R.string.error_file_missing), toast());
		a.findViewById(R.id.btnContinue).performClick();
		// No intent is queued after the second press.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Reads one column of every row, closes the cursor and sorts, so the checks do not depend on
	 * row order.
	 */
	static List<String> column(android.database.Cursor c, int index) {
		List<String> values = new ArrayList<String>();
		while (c.moveToNext()) values.add(c.getString(index));
		c.close();
		java.util.Collections.sort(values);
		return values;
	}

	/** Opens a result of the search screen and picks an item of its menu; returns the file list's intent. */
	static Intent pick(SearchableActivity s, int item) {
		shadowOf(dialog()).clickOnItem(item);
		return next(s, FileListActivity.class);
	}

	@Test
	public void searchSuggestsFilesAndFavouritesAndOpensTheResults() throws Exception {
		write(new File(root, "aoisora/sub/吾輩は猫である.txt"), "x");
		zip(new File(root, "aoisora/猫.zip"), "猫/一.txt");
		new File(root, "aoisora/猫の絵").mkdirs();
		write(new File(root, "aoisora/犬.txt"), "x");
		write(new File(root, "pics/子猫.txt"), "x");
		// find_in_fav adds the favourite folders to the search, which is how 子猫.txt in pics is
		// found.
		prefs.edit().putBoolean("find_in_fav", true).putString("pref_fav_dir_labels", "絵||||")
				.putString("pref_fav_dirs", new File(root, "pics") + "||||").commit();

		// the suggestions, asked for as searchable.xml tells the system to
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Suggestions are asked for by URI, with the query both in the path and as the selection
		// argument.
		Uri query = Uri.parse("content://" + AoisoraSearchSuggestion.authority + "/search_suggest_query/猫");
		// Column 1 is the display name and column 2 the full path. 犬.txt never matches, and 猫の
		// matches only the folder.
		assertEquals(Arrays.asList("吾輩は猫である.txt", "子猫.txt", "猫.zip", "猫の絵"), column(resolver.query(query, null, " ?", new String[] { "猫" }, null), 1));
		assertEquals(Arrays.asList(new File(root, "aoisora/猫の絵").getAbsolutePath()), column(resolver.query(query, null, " ?", new String[] { "猫の" }, null), 2));
		// An empty query returns no cursor at all.
		assertNull(resolver.query(query, null, " ?", new String[] { "" }, null));

		// the results list: a text opens in the reader, horizontally
		SearchableActivity s = Robolectric.buildActivity(SearchableActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "猫")).setup().get();
		// The results are gathered in the background, so the wait ends once the adapter is set.
		waitFor(() -> s.getListAdapter() != null);
		ListView l = s.getListView();
		assertEquals(4, l.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			android.view.View row = l.getAdapter().getView(i, null, l);
			if ("吾輩は猫である.txt".equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
				l.performItemClick(row, i, i);
			}
		}
		Intent open = pick(s, 1);
		// Menu item 1 opens a text horizontally, and the file list receives it as INTENT_TYPE 1.
		assertEquals(1, open.getIntExtra("INTENT_TYPE", -1));
		// The file list built from that intent starts the reader with the full path.
		Intent read = next(start(open).get(), ReadingActivity.class);
		assertEquals(new File(root, "aoisora/sub/吾輩は猫である.txt").getAbsolutePath(), read.getStringExtra("file"));
		assertTrue(read.getBooleanExtra("horizontal", false));

		// a picked suggestion: a zip lists its texts, a folder opens as images
		SearchableActivity z = Robolectric.buildActivity(SearchableActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(new File(root, "aoisora/猫.zip").getAbsolutePath()))).setup().get();
		// For a zip, item 0 opens its listing; for a folder, item 1 opens its images.
		FileListActivity zip = start(pick(z, 0)).get();
		assertEquals("猫.zip", path(zip));
		assertEquals(Arrays.asList("..", "猫/一.txt"), names(list(zip)));
		SearchableActivity d = Robolectric.buildActivity(SearchableActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(new File(root, "aoisora/猫の絵").getAbsolutePath()))).setup().get();
		FileListActivity images = start(pick(d, 1)).get();
		assertEquals(new File(root, "aoisora/猫の絵").getAbsolutePath(), next(images, PictActivity.class).getStringExtra("fileDir"));

		// a result whose file is gone offers nothing
		AlertDialog last = dialog();
		SearchableActivity g = Robolectric.buildActivity(SearchableActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(new File(root, "aoisora/消えた.txt").getAbsolutePath()))).setup().get();
		// For a missing file no dialog is shown, so the latest dialog is still the earlier one.
		assertTrue(last == dialog());
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test
	public void anotherAppOpensATextOrAZipThroughIntentActivity() throws Exception {
		File text = new File(root, "books/d25/inner.txt");
		IntentActivity ia = Robolectric.buildActivity(IntentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(text))).setup().get();
		// IntentActivity finishes at once and forwards to the file list, which opens the text's
		// folder when directOpen is off.
		assertTrue(ia.isFinishing());
		Intent f = next(ia, FileListActivity.class);
		assertNull(f.getStringExtra("INTENT_FILE_PATH"));
		assertEquals(text.getParent(), path(start(f).get()));

		// "directOpen": the text opens in the reader; a zip still shows its folder
		prefs.edit().putBoolean("directOpen", true).commit();
		ia = Robolectric.buildActivity(IntentActivity.class,
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(text))).setup().get();
		f = next(ia, FileListActivity.class);
		// With directOpen, the path travels in INTENT_FILE_PATH and the file list starts the
		// reader. ACTION_SEND with EXTRA_STREAM is accepted as well.
		assertEquals(text.getAbsolutePath(), f.getStringExtra("INTENT_FILE_PATH"));
		assertEquals(text.getAbsolutePath(), next(start(f).get(), ReadingActivity.class).getStringExtra("file"));
		ia = Robolectric.buildActivity(IntentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(root, "Arc.zip")))).setup().get();
		FileListActivity a = start(next(ia, FileListActivity.class)).get();
		// A zip is not opened directly: the list shows the folder holding it.
		assertEquals(root.getAbsolutePath(), path(a));
		assertTrue(names(list(a)).contains("Arc.zip"));
	}

	@Test
	public void intentActivityRefusesContentMissingAndAbsentUris() throws Exception {
		// A content URI and a send without a stream are both refused with the invalid-URI toast.
		for (Intent bad : new Intent[] { new Intent(Intent.ACTION_VIEW, Uri.parse("content://x/y.txt")),
				new Intent(Intent.ACTION_SEND) }) {
			// Clears toasts so each round reads its own.
			ShadowToast.reset();
			IntentActivity ia = Robolectric.buildActivity(IntentActivity.class, bad).setup().get();
			assertEquals(string(R.string.error_invalid_uri), toast());
			assertTrue(ia.isFinishing());
			assertNull(shadowOf(ia).getNextStartedActivity());
		}
		IntentActivity ia = Robolectric.buildActivity(IntentActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(root, "gone.txt")))).setup().get();
		// A file URI to a missing file finishes without starting anything.
		assertTrue(ia.isFinishing());
		assertNull(shadowOf(ia).getNextStartedActivity());
	}
}
