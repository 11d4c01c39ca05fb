/*
 * Each SurfaceView under this shadow owns one FrameHolder, returned from getHolder, so the view's
 * own drawing code and the static helpers share one width, height and frame. Tests call create to
 * set the size and fire surfaceCreated and then surfaceChanged on every registered callback, which
 * is the order a device uses. They then read back frame. Until create runs, the holder reports
 * 480x800.
 */
package com.lorlelin.mokkouyou.android.aozora;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test shadow for SurfaceView whose holder draws into a bitmap, standing in for the device's surface:
 * lockCanvas gives a canvas over a bitmap of the view's size and unlockCanvasAndPost keeps it as the
 * last frame shown.
 */
@Implements(SurfaceView.class)
public class FrameSurfaceView extends ShadowSurfaceView {
	private final FrameHolder holder = new FrameHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Creates the surface at the given size, as the device does when the view is laid out. */
	public static void create(SurfaceView view, int width, int height) {
		FrameHolder holder = ((FrameSurfaceView) Shadow.extract(view)).holder;
		holder.width = width;
		holder.height = height;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, width, height);
	}

	/** @return the last frame posted to the view's surface, or null */
	public static Bitmap frame(SurfaceView view) {
		return ((FrameSurfaceView) Shadow.extract(view)).holder.frame;
	}

	static class FrameHolder extends FakeSurfaceHolder {
		int width = 480;
		int height = 800;
		Bitmap drawing;
		Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			// Each lock gets a new bitmap seeded with the last posted frame, so a partial redraw
			// keeps earlier pixels, and a drawing that is never posted never reaches frame.
			drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if (frame != null) {
				new Canvas(drawing).drawBitmap(frame, 0, 0, null);
			}
			return new Canvas(drawing);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// The canvas argument is ignored: the bitmap from the latest lock becomes the frame.
			frame = drawing;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, width, height);
		}
	}
}
