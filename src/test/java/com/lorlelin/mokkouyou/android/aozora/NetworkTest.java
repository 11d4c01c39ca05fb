/*
 * Tests the app's network features against a local HTTP and HTTPS server that serves files from a
 * temporary folder: library downloads, font and wallpaper downloads over https, the version check
 * and crash report posting. Each test writes the served files with put and page, opens the screen
 * by the path the user takes, and passes a link to the WebViewClient as a click would. It then
 * presses the dialog button and waits in finishTasks for the background task and the main looper
 * before checking the saved files and the toast. The server, site and storage are new for each
 * test, and @After puts back the default uncaught handler and CrashReporter's static field.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.FontDlActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingFontActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.SettingMainActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.WallDlActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.WebViewActivity;
import com.lorlelin.mokkouyou.android.aozora.gaiji.CrashReporter;
import com.lorlelin.mokkouyou.android.aozora.stub.StubServer;

/**
 * The network jobs (issue 8) against the stand-in server (stubs/.../stub/StubServer), which the
 * test starts on 127.0.0.1:80 and :443; the hosts file in src/test/resources points the code's
 * hosts there. A WebView loads no page here, so a test hands a link of the page, as the server
 * gives it, to the page's WebViewClient as a click would.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Gives each test fresh site and storage folders, which are deleted afterwards, so no download
	 * from one test is still there in the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The page the library shows on start; CARD is a card page, and its relative links are
	 * resolved against it.
	 */
	private static final String TOP = "http://www.aozora.gr.jp/index_pages/index_top.html";
	private static final String CARD = "http://www.aozora.gr.jp/cards/000148/card789.html";

	/**
	 * Document root of the server: a file written at site/a/b.html is served at the URL path
	 * /a/b.html on every host that points here.
	 */
	private File site;
	/**
	 * External storage root as the app sees it; every download is expected under its aoisora
	 * folder.
	 */
	private File storage;
	private StubServer server;
	private Thread.UncaughtExceptionHandler platformHandler;
	private Field reportField;
	private Object savedReportFile;

	@Before
	public void startServer() throws Exception {
		site = tmp.newFolder("site");
		storage = tmp.newFolder("storage");
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// Saved before any test replaces the default handler, so the crash tests cannot leak their
		// collecting handler into later tests.
		platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = new StubServer(site);
		// The ports match the URLs the code uses: plain http on 80 for the library and version
		// hosts, and TLS on 443 for the https hosts.
		server.listen(80);
		server.listenTls(443, keyStore(), "changeit".toCharArray());
	}

	@After
	public void stopServer() throws Exception {
		// Some tests stop the server or replace it with their own, so this may stop a server that
		// is already stopped, or the replacement.
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(platformHandler);
		// Restores CrashReporter's static path only when a test overwrote it.
		if (reportField != null) reportField.set(null, savedReportFile);
	}

	/**
	 * The https hosts' (wallpaper and font page) self-signed certificate, made by keytool into the
	 * store that the test JVM trusts (javax.net.ssl.trustStore in pom.xml).
	 */
	private static File keyStore() throws Exception {
		// The javax.net.ssl.trustStore property must be set; with it missing, the File constructor
		// gets null and throws NullPointerException.
		File store = new File(System.getProperty("javax.net.ssl.trustStore"));
		// The store is made only once and then reused; the same file is the server's key store and
		// the client's trust store, so the certificate the server presents is the one the client
		// trusts.
		if (!store.exists()) {
			// Runs keytool from the running JDK, and the SAN entry names both https hosts so
			// hostname checks pass for each of them.
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit",
					"-alias", "wallpaper-host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=wallpaper-host.example", "-ext", "SAN=dns:wallpaper-host.example,dns:app-host.example")
					.inheritIO().start();
			// A non-zero exit fails the test here, before any server starts.
			assertEquals(0, keytool.waitFor());
		}
		return store;
	}

	/**
	 * Creates any missing parent folders and returns the body, so callers keep the exact bytes to
	 * compare with the saved file.
	 */
	private byte[] put(String path, byte[] body) throws IOException {
		File file = new File(site, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		return body;
	}

	/**
	 * Each link is both the href and the anchor text; for example, page("x.html", "a.txt") serves
	 * <a href="a.txt">a.txt</a>.
	 */
	private void page(String path, String... links) throws IOException {
		StringBuilder html = new StringBuilder("<html><body>");
		for (String link : links) {
			html.append("<a href=\"").append(link).append("\">").append(link).append("</a>\n");
		}
		put(path, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The first link on the page (as the server gives it) that ends with the given text. */
	private static String link(String pageUrl, String ending) throws IOException {
		URL page = new URL(pageUrl);
		// Fetches the page over the network from the local server, so the links are taken as
		// served and not as they were written.
		String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			if (m.group(1).endsWith(ending)) return new URL(page, m.group(1)).toString();
		}
		throw new AssertionError("no link ending with " + ending + " on " + pageUrl);
	}

	/** A click on a link of the page shown in the activity's WebView. */
	private static boolean click(Activity activity, int webViewId, String url) {
		WebView web = activity.findViewById(webViewId);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returns the client's answer: true means the app handled the URL itself instead of
		// letting the WebView load it.
		return client.shouldOverrideUrlLoading(web, url);
	}

	/** The activity that the last one started, built with the intent it gave. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Takes the intent out of Robolectric's queue of started activities; if nothing was
		// started it is null, and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start and resume, with the same intent the
		// app gave.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The library as the launcher's menu opens it (item 1, 青空文庫). */
	private WebViewActivity openLibrary() {
		FileListActivity list = Robolectric.buildActivity(FileListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(1);
		return started(list, WebViewActivity.class);
	}

	/**
	 * Clicks a button of the newest alert dialog, then idles the main looper so the click handler
	 * runs and shows its progress dialog; if no ProgressDialog came up, the cast fails.
	 */
	private static ProgressDialog press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	/** Waits until the AsyncTasks started so far have ended and their results reached the screen. */
	private static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this countdown runs only after
		// every task queued on it before has ended; tasks run on other executors are not waited
		// for.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Lets onPostExecute and any toasts or dialog dismissals posted to the main thread run
		// before the test checks them.
		ShadowLooper.idleMainLooper();
	}

	/** Cancels the running download's progress dialog while the server holds back the file. */
	private void cancelWhileHeld(ProgressDialog progress) throws Exception {
		// Waits until the server is holding the response back, so the cancel lands in the middle
		// of the download and not after it.
		assertTrue(server.awaitHeld(10));
		assertTrue(progress.isShowing());
		progress.cancel();
		// Runs the progress dialog's cancel handling on the main thread before the server lets the
		// download go on.
		ShadowLooper.idleMainLooper();
		// Lets the held response finish so the task can end; finishTasks then waits for it, so the
		// checks see the cancelled download's final state.
		server.release();
		finishTasks();
	}

	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing after each read means a later assertNull on the latest toast sees only toasts
		// shown since.
		ShadowToast.reset();
		return text;
	}

	private static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void libraryLinkDownloadsTheFileIntoTheDownloadFolder() throws Exception {
		// The text is encoded in MS932, so the saved file must keep these bytes unchanged to
		// compare equal.
		byte[] text = put("cards/000148/files/789_ruby.txt", "吾輩は猫である。".getBytes("MS932"));
		page("cards/000148/card789.html", "files/789_ruby.txt", "files/789_ruby.zip");
		WebViewActivity library = openLibrary();

		// The card link is taken by the app and shown as a page, and the .txt link on it brings up
		// the save dialog.
		assertTrue(click(library, R.id.AozoraWebView, CARD));
		assertTrue(click(library, R.id.AozoraWebView, link(CARD, ".txt")));
		ProgressDialog progress = press(DialogInterface.BUTTON_NEUTRAL); // SDに保存
		finishTasks();

		assertFalse(progress.isShowing());
		File saved = new File(storage, "aoisora/789_ruby.txt");
		assertArrayEquals(text, read(saved));
		assertEquals(saved.getAbsolutePath() + "をダウンロードしました", toast());
	}

	@Test
	public void libraryButtonsGoHomeBackForwardAndClose() throws Exception {
		WebViewActivity library = openLibrary();
		WebView web = library.findViewById(R.id.AozoraWebView);
		// The library opens on the top index page without any click.
		assertEquals(TOP, web.getUrl());
		// a WebView keeps each page it loads in its history; the stand-in WebView is told so
		shadowOf(web).pushEntryToHistory(TOP);
		click(library, R.id.AozoraWebView, CARD);
		assertEquals(CARD, web.getUrl());
		shadowOf(web).pushEntryToHistory(CARD);

		// Back, forward and home each move the WebView's URL: back from CARD gives TOP, forward
		// gives CARD again, and home gives TOP.
		library.findViewById(R.id.btnBack).performClick();
		assertEquals(TOP, web.getUrl());
		library.findViewById(R.id.btnForward).performClick();
		assertEquals(CARD, web.getUrl());
		library.findViewById(R.id.btnHome).performClick();
		assertEquals(TOP, web.getUrl());
		library.findViewById(R.id.btnClose).performClick();
		assertTrue(library.isFinishing());
		// Close finishes the library with RESULT_OK for the launcher.
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
	}

	@Test
	public void libraryDownloadThatFailsOrIsCancelledReportsAsTheCodeSays() throws Exception {
		put("cards/000148/files/789_ruby.zip", new byte[] {'P', 'K', 3, 4});
		page("cards/000148/card789.html", "files/789_ruby.zip", "files/gone.zip");
		WebViewActivity library = openLibrary();
		click(library, R.id.AozoraWebView, CARD);

		// 404
		click(library, R.id.AozoraWebView, link(CARD, "gone.zip"));
		press(DialogInterface.BUTTON_NEUTRAL);
		finishTasks();
		assertEquals("ダウンロードに失敗しました", toast());
		// After a failed request no partial file is left behind under the failed name.
		assertFalse(new File(storage, "aoisora/gone.zip").exists());

		// a link that is no URL the download can open
		click(library, R.id.AozoraWebView, "data:text/plain,gone.txt");
		press(DialogInterface.BUTTON_NEUTRAL);
		finishTasks();
		assertEquals("ダウンロードに失敗しました", toast());

		// the progress dialog's cancel ends the download without a report
		server.hold("/cards/000148/files/789_ruby.zip");
		click(library, R.id.AozoraWebView, link(CARD, "789_ruby.zip"));
		ProgressDialog progress = press(DialogInterface.BUTTON_NEUTRAL);
		cancelWhileHeld(progress);
		assertFalse(progress.isShowing());
		// Null because toast() cleared the earlier failure toast, so a cancelled download showed
		// no toast at all.
		assertNull(ShadowToast.getLatestToast());
	}

	private static final String FONT_PAGE = "https://app-host.example/aoisorapro/font.html";

	private FontDlActivity openFontDownload(ActivityController<SettingFontActivity> settings) {
		settings.get().findViewById(R.id.btnFontInstall).performClick();
		FontDlActivity fontDl = started(settings.get(), FontDlActivity.class);
		// Checks that the font screen loaded the font page itself as its first page.
		assertEquals(FONT_PAGE, shadowOf((WebView) fontDl.findViewById(R.id.FontWebView)).getLastLoadedUrl());
		return fontDl;
	}

	@Test
	public void fontLinkIsFetchedOverHttpsIntoTheFontFolderAndTheFontSettingsListIt() throws Exception {
		// ISO-8859-1 makes every char one byte, so the expected bytes are exactly the string's
		// chars.
		byte[] font = put("aoisorapro/fonts/hanazono.ttf", "\0\1\0\0 font".getBytes(StandardCharsets.ISO_8859_1));
		// The link is absolute with a |dummy suffix; the saved file is named hanazono.ttf, so the
		// part from | on is not part of the file name.
		page("aoisorapro/font.html", "http://app-host.example/aoisorapro/fonts/hanazono.ttf|dummy");
		// the host answers over https alone, so the page's http link is fetched over https
		server.stop();
		server = new StubServer(site);
		// With only TLS listening, a fetch over plain http could not reach the host, so a saved
		// file shows the fetch used https.
		server.listenTls(443, keyStore(), "changeit".toCharArray());
		ActivityController<SettingFontActivity> settings = Robolectric.buildActivity(SettingFontActivity.class).setup();
		FontDlActivity fontDl = openFontDownload(settings);

		click(fontDl, R.id.FontWebView, link(FONT_PAGE, "|dummy"));
		press(DialogInterface.BUTTON_POSITIVE);
		finishTasks();
		assertArrayEquals(font, read(new File(storage, "aoisora/font/hanazono.ttf")));
		assertEquals("hanazono.ttfをダウンロードしました", toast());

		fontDl.finish();
		// Pausing and resuming the settings screen makes it list the font folder again; the new
		// font appears second, at index 1, after the one entry that was there before.
		settings.pause().resume();
		Spinner fonts = settings.get().findViewById(R.id.SpinnerFontFile);
		assertEquals(2, fonts.getAdapter().getCount());
		assertEquals("hanazono.ttf", fonts.getAdapter().getItem(1));
	}

	@Test
	public void fontDownloadThatFailsIsCancelledOrIsThereLeavesNoFile() throws Exception {
		put("aoisorapro/fonts/hanazono.ttf", "font".getBytes(StandardCharsets.ISO_8859_1));
		page("aoisorapro/font.html", "http://app-host.example/aoisorapro/fonts/hanazono.ttf|dummy",
				"http://app-host.example/aoisorapro/fonts/gone.ttf|dummy");
		FontDlActivity fontDl = openFontDownload(Robolectric.buildActivity(SettingFontActivity.class).setup());
		File fontDir = new File(storage, "aoisora/font");

		click(fontDl, R.id.FontWebView, link(FONT_PAGE, "gone.ttf|dummy"));
		press(DialogInterface.BUTTON_POSITIVE);
		finishTasks();
		assertEquals("ダウンロードに失敗しました", toast());
		// A missing font leaves no empty or partial file in the font folder.
		assertFalse(new File(fontDir, "gone.ttf").exists());

		// a cancel deletes what the download wrote
		server.hold("/aoisorapro/fonts/hanazono.ttf");
		click(fontDl, R.id.FontWebView, link(FONT_PAGE, "hanazono.ttf|dummy"));
		cancelWhileHeld(press(DialogInterface.BUTTON_POSITIVE));
		// Even though the server had started the response, nothing the download wrote is left
		// after the cancel.
		assertFalse(new File(fontDir, "hanazono.ttf").exists());
		assertNull(ShadowToast.getLatestToast());

		// a font already installed is not offered again
		Files.write(new File(fontDir, "hanazono.ttf").toPath(), new byte[] {1});
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(fontDl, R.id.FontWebView, link(FONT_PAGE, "hanazono.ttf|dummy"));
		assertEquals("すでにダウンロード済みです", toast());
		// The same dialog object as before shows that no new download dialog was opened for a font
		// that is already there.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static final String WALL_PAGE = "https://wallpaper-host.example/app/wall.html";

	private WallDlActivity openWallpaperDownload() {
		SettingFontActivity settings = Robolectric.buildActivity(SettingFontActivity.class).setup().get();
		settings.findViewById(R.id.btnDefaultWallInstall).performClick();
		WallDlActivity wallDl = started(settings, WallDlActivity.class);
		assertEquals(WALL_PAGE, shadowOf((WebView) wallDl.findViewById(R.id.FontWebView)).getLastLoadedUrl());
		return wallDl;
	}

	@Test
	public void wallpaperLinkIsFetchedOverHttpsIntoTheWallpaperFolder() throws Exception {
		byte[] jpeg = put("app/walls/sakura.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		page("app/wall.html", "https://wallpaper-host.example/app/walls/sakura.jpg|dummy");
		WallDlActivity wallDl = openWallpaperDownload();

		click(wallDl, R.id.FontWebView, link(WALL_PAGE, "|dummy"));
		ProgressDialog progress = press(DialogInterface.BUTTON_POSITIVE);
		finishTasks();
		assertFalse(progress.isShowing());
		// Wallpapers go into the hidden .wallpaper folder under aoisora, byte for byte.
		assertArrayEquals(jpeg, read(new File(storage, "aoisora/.wallpaper/sakura.jpg")));
		assertEquals("をダウンロードしました", toast());
	}

	@Test
	public void wallpaperDownloadThatFailsIsCancelledOrIsThereLeavesNoNewFile() throws Exception {
		put("app/walls/sakura.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8});
		page("app/wall.html", "https://wallpaper-host.example/app/walls/sakura.jpg|dummy",
				"https://wallpaper-host.example/app/walls/gone.jpg|dummy");
		WallDlActivity wallDl = openWallpaperDownload();
		File wallDir = new File(storage, "aoisora/.wallpaper");

		click(wallDl, R.id.FontWebView, link(WALL_PAGE, "gone.jpg|dummy"));
		press(DialogInterface.BUTTON_POSITIVE);
		finishTasks();
		assertEquals("ダウンロードに失敗しました", toast());
		assertFalse(new File(wallDir, "gone.jpg").exists());

		server.hold("/app/walls/sakura.jpg");
		click(wallDl, R.id.FontWebView, link(WALL_PAGE, "sakura.jpg|dummy"));
		cancelWhileHeld(press(DialogInterface.BUTTON_POSITIVE));
		assertFalse(new File(wallDir, "sakura.jpg").exists());
		assertNull(ShadowToast.getLatestToast());

		// A file written by hand with the same name counts as already downloaded, just as for
		// fonts.
		Files.write(new File(wallDir, "sakura.jpg").toPath(), new byte[] {1});
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(wallDl, R.id.FontWebView, link(WALL_PAGE, "sakura.jpg|dummy"));
		assertEquals("すでにダウンロード済みです", toast());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A click on the settings hub's version button, until the check has answered. */
	private static void checkVersion(SettingMainActivity hub) throws Exception {
		// The check runs as a background task, so finishTasks is needed before its dialog or toast
		// can be seen.
		hub.findViewById(R.id.btnVer).performClick();
		finishTasks();
	}

	@Test
	public void versionCheckShowsTheUpdateDialogForANewerVersion() throws Exception {
		// The first line is read as the newest version code: 2 is greater than the manifest's 1,
		// so the update dialog comes up instead of a toast.
		put("aoisora/ver.html", "2\n<html>1.1</html>\n".getBytes(StandardCharsets.US_ASCII));
		checkVersion(Robolectric.buildActivity(SettingMainActivity.class).setup().get());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("バージョン確認", shadowOf(dialog).getTitle().toString());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void versionCheckSaysCurrentForTheSameVersionAndFailsWithoutServer() throws Exception {
		// the manifest's versionCode is 1
		put("aoisora/ver.html", "1\n".getBytes(StandardCharsets.US_ASCII));
		SettingMainActivity hub = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
		checkVersion(hub);
		// The served code 1 equals the manifest's, so the check says the app is current.
		assertEquals("最新バージョンです", toast());

		// With the server stopped, the same check cannot connect and shows the communication
		// failure toast.
		server.stop();
		checkVersion(hub);
		assertEquals("通信失敗", toast());
		// no update dialog came up after the version check's progress dialog
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	/**
	 * Where CrashReporter keeps the trace. It takes the path from the storage root when it first
	 * loads, which may have been in another test, so it is set to this test's storage (and put back
	 * afterwards).
	 */
	private File reportFile() throws Exception {
		// The field is private and static, so it is read and set through reflection on the class
		// with a null target.
		reportField = CrashReporter.class.getDeclaredField("reportFile");
		reportField.setAccessible(true);
		savedReportFile = reportField.get(null);
		// Pointing the report into this test's storage lets the test check that sending deleted
		// it.
		File file = new File(storage, "aoisora_try_bugreport.txt");
		reportField.set(null, file);
		return file;
	}

	/**
	 * A crash in the running app, then the launcher's next start, which offers the report. The
	 * platform's own handler, which CrashReporter hands each crash on to, is a list here.
	 */
	private AlertDialog crashAndRestart(List<Throwable> seenByPlatform) throws Exception {
		// Collects every throwable passed on to the platform handler, so a test can count how many
		// crashes got there.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> seenByPlatform.add(e));
		// One launch before the crash and another after it, so the second launch finds the trace
		// the crash left and offers the report dialog.
		Robolectric.buildActivity(FileListActivity.class).setup();
		// The crash is thrown on its own thread so it reaches the default uncaught handler and not
		// the test thread; join makes sure it was handled before the restart.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crash.start();
		crash.join();
		Robolectric.buildActivity(FileListActivity.class).setup();
		// Searches all shown dialogs by title, because the latest dialog need not be the report
		// dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "エラーレポート".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no report dialog");
	}

	/**
	 * Depth-first search in child order that returns the first EditText found, or null when the
	 * tree has none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) return (EditText) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void crashReportSendPostsTheFormAndTheServerKeepsIt() throws Exception {
		File report = reportFile();
		List<Throwable> seen = new ArrayList<Throwable>();
		AlertDialog dialog = crashAndRestart(seen);
		findEditText(dialog.getWindow().getDecorView()).setText("本を開くと落ちます");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The send runs on its own thread, not an AsyncTask, so the test polls up to 500 times 20
		// ms, about 10 seconds; if nothing arrives, get(0) throws and the test fails.
		for (int i = 0; i < 500 && server.posts("/report/accept").isEmpty(); i++) {
			Thread.sleep(20);
		}
		Map<String, String> form = server.posts("/report/accept").get(0);
		assertEquals("本を開くと落ちます", form.get("message"));
		// The bug text is passed as the failure message so a mismatch prints it; its lines are
		// separated by CRLF.
		assertTrue(form.get("bug"), form.get("bug").startsWith("occured ver:1.0\r\njava.lang.IllegalStateException: boom\r\n"));
		assertEquals("aoisora_try", form.get("app"));
		assertEquals("1.0", form.get("ver"));
		assertEquals(Build.DEVICE, form.get("dev"));
		assertEquals(Build.MODEL, form.get("mod"));
		assertEquals(Build.VERSION.SDK, form.get("sdk"));
		assertNotNull(form.get("loc"));
		// Sending successfully removes the stored report file.
		assertFalse(report.exists());
	}

	@Test
	public void crashReportSendWithoutServerEndsQuietlyAndDropsTheReport() throws Exception {
		File report = reportFile();
		List<Throwable> seen = new ArrayList<Throwable>();
		AlertDialog dialog = crashAndRestart(seen);
		// The server stops after the dialog is up, so only the send itself fails.
		server.stop();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Joins every thread whose class is named ReportSendThread, waiting up to 20 seconds for
		// each, so the checks run after the failed send has ended.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("ReportSendThread")) thread.join(20000);
		}
		assertFalse(report.exists());
		// A failed send raises nothing else that reaches the default handler; the one entry is the
		// IllegalStateException from the crash.
		assertEquals(1, seen.size()); // only the crash itself reached the platform's handler
	}
}
