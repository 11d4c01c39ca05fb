/*
 * Boots one activity of the app under Robolectric with native graphics and saves what its window
 * shows as a PNG. After setup it gives each SurfaceView a frame through FrameSurfaceView and idles
 * the main looper for about a second. It then draws the decor view into a bitmap and paints each
 * surface's frame over it at its window position. The qualifiers make a 360 by 640 dp screen at
 * xhdpi, which is 720 by 1280 px.
 */
package com.lorlelin.mokkouyou.android.aozora;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lorlelin.mokkouyou.android.aozora.activity.FileListActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.PictActivity;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadingActivity;

/**
 * Starts the app in Robolectric, its host here, and writes a PNG of the screen (the README's start
 * command). System properties: app.root, the storage root (default: the current folder); app.open, a
 * .txt to read or a folder or .zip of images to view (default: none, the launcher's file list);
 * app.activity, another activity's class name to start instead; app.png, where the picture goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrameSurfaceView.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		File root = new File(System.getProperty("app.root", ".")).getAbsoluteFile();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		String open = System.getProperty("app.open");
		String name = System.getProperty("app.activity");
		Intent intent;
		if (name != null) {
			// app.activity is a simple class name looked up in FileListActivity's package, so
			// PictActivity names the activity package's PictActivity.
			intent = new Intent(RuntimeEnvironment.getApplication(),
					Class.forName(FileListActivity.class.getPackage().getName() + "." + name));
		} else if (open == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), FileListActivity.class);
		} else if (open.toLowerCase().endsWith(".txt")) {
			intent = new Intent(RuntimeEnvironment.getApplication(), ReadingActivity.class)
					.putExtra("file", new File(open).getAbsolutePath());
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(), PictActivity.class)
					.putExtra("fileDir", new File(open).getAbsolutePath());
		}
		// All branches start through this one call, which takes the class back from the intent's
		// component.
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
		Activity activity = controller.get();
		// Only a plain launcher start is moved from internal storage to the storage root. A start
		// named by app.activity is left as it opened.
		if (activity instanceof FileListActivity && name == null) {
			// the first start lists the internal storage; the storage button goes to the storage root
			activity.findViewById(R.id.btnSd).performClick();
		}
		View root2 = activity.getWindow().getDecorView();
		for (SurfaceView view : surfaces(root2, new java.util.ArrayList<SurfaceView>())) {
			// Done after setup, when layout has given each surface its width and height, and
			// before the looper runs.
			FrameSurfaceView.create(view, view.getWidth(), view.getHeight());
		}
		// Fifty rounds of idling and 20 ms sleeps let work finished on other threads post its
		// results to the main thread.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		Bitmap screen = Bitmap.createBitmap(root2.getWidth(), root2.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// View.draw does not paint SurfaceView contents, so their frames are drawn over the result
		// next.
		root2.draw(canvas);
		for (SurfaceView view : surfaces(root2, new java.util.ArrayList<SurfaceView>())) {
			Bitmap frame = FrameSurfaceView.frame(view);
			if (frame != null) {
				int[] at = new int[2];
				// Window coordinates match the decor view's canvas origin.
				view.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		}
		File png = new File(System.getProperty("app.png", "target/screen.png")).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + " written to " + png);
	}

	/**
	 * Collects SurfaceViews depth-first in child order.
	 */
	private static java.util.List<SurfaceView> surfaces(View view, java.util.List<SurfaceView> found) {
		if (view instanceof SurfaceView) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}
}
