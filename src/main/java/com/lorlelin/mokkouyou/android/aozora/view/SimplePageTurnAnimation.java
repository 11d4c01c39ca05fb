/*
 * Turns a page on a PageSurfaceView's surface as a timed series of frames, drawn directly on the
 * calling thread, which sleeps between frames. The constructor reads the size and preferences once
 * and precomputes pixel offsets that grow with the square of time. Each animate method moves the
 * view's page index by scrollDelta and keeps the current backBitmap as the old page. It then
 * renders the target page with createPageBitmap and composes old page, new page and a gradient
 * shadow for every offset but the last. It ends by posting the full new page and handing the
 * bitmap to the view.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

/**
 * Draws a page turn as a strip that widens from one edge. The new page shows on one side, a
 * gradient shadow band follows it, and the old page shows beyond the band.
 */
public final class SimplePageTurnAnimation implements PageEffect 
{
	/**
	 * Sizes, speed and frame count are fixed here. A later change to the view size or to the
	 * pagingSpeed and numberOfAnim preferences takes effect only in a new instance.
	 */
	public SimplePageTurnAnimation(PageSurfaceView view)
	{
		this.view = view;
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStrokeWidth(Math.min(view.viewWidth, view.viewHeight) / 100);
		pagePaint = view.linePaint;
		viewHeight = view.viewHeight;
		viewWidth = view.viewWidth;
		// The offsets aim at the view's pageSplit distance, not at its width.
		totalDistance = view.pageSplit;
		pagingSpeed = view.preferences.getInt("pagingSpeed", 300/*msec*/);
		// Scale factor so that the offset grows with the square of elapsed time and reaches about
		// totalDistance at pagingSpeed ms.
		final float acceleration = (float)totalDistance / pagingSpeed / pagingSpeed;
		// With numberOfAnim 1 there is a single offset and no strip frame, so the turn is only the
		// final full draw.
		final int numOfAnim = view.preferences.getInt("numberOfAnim", 5);
		offsets = new int[numOfAnim];
		// Milliseconds per frame.
		this.frameDelay = (float)pagingSpeed / numOfAnim;
		for (int i = 1; i <= numOfAnim; i ++)
		{
			// Offset for frame i is k·(i·d)², where k is the acceleration and d is the frame time.
			// For example, 480 px, 300 ms and 5 frames give d = 60 and offsets 20, 77, 173, 308,
			// about 480.
			final int position = (int)Math.ceil(((i * acceleration * this.frameDelay * i * this.frameDelay)));
			offsets[i - 1] = position;
		}
		// The loops stop before this index, so the last offset is never drawn as a strip. The full
		// new page is drawn in its place.
		lastOffsetIndex = offsets.length - 1;
		
		int [] colors = {
				Color.parseColor("#D1D1D1"),
				Color.parseColor("#FFFFFF"),
				Color.parseColor("#FFFFFF"),
				Color.parseColor("#e2e2e2"),
				Color.parseColor("#DFDFDF")};
		// LEFT_RIGHT puts the first colour at the left edge of the shadow rectangle, next to the
		// new page in the forward layout.
		leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		// Same colours mirrored, so the shadow fades toward the side the strip moves to.
		rightShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		leftShadow.setGradientCenter(0.2f, 0);
		rightShadow.setGradientCenter(0.2f, 0);
	}
	
	/**
	 * Bounds are set on every call because one drawable instance is reused for every frame and for
	 * both directions.
	 */
	private static void drawShadow(Canvas canvas, Drawable drawable, final Rect rect)
	{
		drawable.setBounds(rect);
		drawable.draw(canvas);
	}
	
	private PageSurfaceView view;
    private int viewHeight;
    private int viewWidth;
    private Paint strokePaint = new Paint();
    int lastOffsetIndex;
    Paint pagePaint;
    GradientDrawable leftShadow;
    GradientDrawable rightShadow;
    private int totalDistance;
    /**
     * Milliseconds per frame; the initial 50 is replaced in the constructor.
     */
    protected float frameDelay = 50;
    /**
     * Pixel width of the new-page strip for each frame, in ascending order.
     */
    protected int[] offsets;
	protected int pagingSpeed;
	
	@Override
	public final void animateNext()
	{
		// The index is advanced and scrollDelta is cleared before createPageBitmap, which then
		// renders the target page.
		view.pageIndex += view.scrollDelta;
	
		// Read before the new page bitmap is created.
		final Bitmap background = view.backBitmap;
		view.scrollDelta = 0;
		// Renders the page at the already advanced index into a new bitmap. That bitmap is
		// composed into each frame and handed to the view at the end.
		final Bitmap bmp = view.createPageBitmap();	// new bitmap
		final SurfaceHolder holder = view.getHolder();
		final long start = System.currentTimeMillis();
		
		for (int i = 0; i < lastOffsetIndex; i ++)
		{
			// Deadlines are counted from the start, not from the previous frame. A slow frame
			// shortens the next sleep instead of stretching the whole animation.
			final long firstEnd = start + (i + 1) * (int)frameDelay;
			final float position = offsets[i];
			if (!view.reverseDirection)
			{
				// New page at 0..position, shadow at position..2·position, old page from
				// 2·position to the right edge.
				final float shadowEnd = position + position;
				final Rect firstRect = new Rect((int)shadowEnd, 0, viewWidth, viewHeight);
				final Rect secondRect = new Rect(0, 0, (int)position, viewHeight);
				final Rect shadowRect = new Rect((int)position, 0, (int)shadowEnd, viewHeight);
				final Canvas canvas = holder.lockCanvas();
				// Source and destination rectangles are the same, so each bitmap is copied into
				// place without scaling.
				canvas.drawBitmap(background, firstRect, firstRect, null);	// second half
				canvas.drawBitmap(bmp, secondRect, secondRect, null);	// first half
				drawShadow(canvas, leftShadow, shadowRect);
				holder.unlockCanvasAndPost(canvas);
			}
			else
			{
				// Mirror of the other branch, measured from the right edge.
				final float firstPosition = viewWidth - position;
				final float shadowStart = firstPosition - position;
				final Rect firstRect = new Rect(0, 0, (int)shadowStart, viewHeight);
				final Rect secondRect = new Rect((int)firstPosition, 0, viewWidth, viewHeight);
				final Rect shadowRect = new Rect((int)shadowStart, 0, (int)firstPosition, viewHeight);
				final Canvas canvas = holder.lockCanvas();
				canvas.drawBitmap(background, firstRect, firstRect, null);	// second half
				canvas.drawBitmap(bmp, secondRect, secondRect, null);	// first half
				drawShadow(canvas, rightShadow, shadowRect);
				holder.unlockCanvasAndPost(canvas);
			}
			final long now = System.currentTimeMillis();
			// Sleeps only when ahead of schedule. An interrupt just ends that frame's wait early.
			final long toSleep = firstEnd - now;
			if (toSleep > 0)
			{
				try {
					TimeUnit.MILLISECONDS.sleep(toSleep);
				} catch (InterruptedException e) {
				}
			}
		}
		// Shows the complete new page before handing it to the view and resetting the scroll.
		final Canvas canvas = holder.lockCanvas();
		// Drawn unscaled at the origin, covering whatever old-page area the last strip frame left.
		canvas.drawBitmap(bmp, 0, 0, null);
		holder.unlockCanvasAndPost(canvas);
		view.applyBitmap(bmp);
		view.scrollTo(0, 0);
	}

	@Override
	public final void animatePrevious()
	{
		// Clamped at 0, so stepping back from the start stays on the first page.
		view.pageIndex -= view.scrollDelta;
		if (view.pageIndex < 0) view.pageIndex = 0;
	
		// Captured before createPageBitmap, as in animateNext, so the old page stays available for
		// the strips.
		final Bitmap background = view.backBitmap;
		view.scrollDelta = 0;
		final Bitmap bmp = view.createPageBitmap();
		final SurfaceHolder holder = view.getHolder();
		final long start = System.currentTimeMillis();
		
		for (int i = 0; i < lastOffsetIndex; i ++)
		{
			final long firstEnd = start + (i + 1) * (int)frameDelay;
			final float position = offsets[i];
			// Uses the geometry that animateNext uses for the opposite direction, so going back
			// moves the strip the other way.
			if (!view.reverseDirection)
			{
				final float firstPosition = viewWidth - position;
				final float shadowStart = firstPosition - position;
				final Rect firstRect = new Rect(0, 0, (int)shadowStart, viewHeight);
				final Rect secondRect = new Rect((int)firstPosition, 0, viewWidth, viewHeight);
				final Rect shadowRect = new Rect((int)shadowStart, 0, (int)firstPosition, viewHeight);
				final Canvas canvas = holder.lockCanvas();
				canvas.drawBitmap(background, firstRect, firstRect, null);	// second half
				canvas.drawBitmap(bmp, secondRect, secondRect, null);	// first half
				drawShadow(canvas, rightShadow, shadowRect);
				holder.unlockCanvasAndPost(canvas);
			}
			else
			{
				// With reverseDirection set, going back grows the strip from the left edge, which
				// is the forward layout of animateNext.
				final float shadowEnd = position + position;
				final Rect firstRect = new Rect((int)shadowEnd, 0, viewWidth, viewHeight);
				final Rect secondRect = new Rect(0, 0, (int)position, viewHeight);
				final Rect shadowRect = new Rect((int)position, 0, (int)shadowEnd, viewHeight);
				final Canvas canvas = holder.lockCanvas();
				canvas.drawBitmap(background, firstRect, firstRect, null);	// second half
				canvas.drawBitmap(bmp, secondRect, secondRect, null);	// first half
				drawShadow(canvas, leftShadow, shadowRect);
				holder.unlockCanvasAndPost(canvas);
			}
			final long now = System.currentTimeMillis();
			final long toSleep = firstEnd - now;
			if (toSleep > 0)
			{
				try {
					TimeUnit.MILLISECONDS.sleep(toSleep);
				} catch (InterruptedException e) {
				}
			}
		}
		final Canvas canvas = holder.lockCanvas();
		canvas.drawBitmap(bmp, 0, 0, null);
		holder.unlockCanvasAndPost(canvas);
		view.applyBitmap(bmp);
		view.scrollTo(0, 0);
	}
}
