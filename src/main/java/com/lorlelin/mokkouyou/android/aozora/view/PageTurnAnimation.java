/*
 * Plays a page turn on a PageSurfaceView by drawing frames straight into its SurfaceHolder, then
 * hands the new page bitmap to the surface. animateNext and animatePrevious move pageIndex by
 * scrollDelta, keep the surface's backBitmap, get a new bitmap from createPageBitmap, and call the
 * drawFold methods once per frame with a rising or falling angle. Each frame shows one bitmap in a
 * strip and the other squeezed by the cosine of the angle about a hinge; two-page frames also
 * redraw the still half. Frames are paced by sleeping on the calling thread, which stays busy
 * until the effect ends.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

/**
 * めくりアニメーション。
 */
public final class PageTurnAnimation implements PageEffect {
	/**
	 * Full view width; the right end of the base strip in the left-fold methods.
	 */
	private int viewWidth;
	/**
	 * pageWidth is the surface's pageSplit. It is the hinge x in two-page frames and the width of
	 * a folding page.
	 */
	private int pageWidth, pageHeight;
	private Paint linePaint = new Paint();
	private PageSurfaceView surface;
	/**
	 * Frames per fold pass; the initial 5 is always replaced in the constructor.
	 */
	private int frameCount = 5;
	/**
	 * Degrees added per frame.
	 */
	private float angleStep;
	/**
	 * Milliseconds between frame target times.
	 */
	private int frameDelay;
	
    public PageTurnAnimation(PageSurfaceView surface) {
    	this.surface = surface;
    	this.pageWidth = surface.pageSplit;
    	this.pageHeight = surface.viewHeight;
    	this.viewWidth = surface.viewWidth;
    	// This local shadows the frameCount field until it is assigned below.
    	int frameCount = surface.preferences.getInt("numberOfAnim", 5);
    	int pagingSpeed = surface.preferences.getInt("pagingSpeed", 300);
    	// Two-page turns run two passes of frameCount frames, so each frame gets half the share.
    	// With the defaults 5 and 300, frameCount is 4 and frameDelay is 300 / 8 = 37 ms, about
    	// 296 ms over 8 frames.
    	if (surface.twoPageMode) {
    		frameCount--;
    		this.frameCount = frameCount;
    		this.frameDelay = pagingSpeed / (frameCount * 2); // 2倍速
    	} else {
    		// One-page turns run a single pass. With the defaults that is 9 frames of 300 / 9 = 33
    		// ms each.
    		this.frameCount = frameCount * 2 - 1;
    		this.frameDelay = pagingSpeed / this.frameCount;
    	}
    	linePaint.setColor(Color.GRAY);
    	// Integer division: a 720x1280 view gives a 7 px line.
    	linePaint.setStrokeWidth(Math.min(this.viewWidth, this.pageHeight) / 100);
    	// Dividing by frameCount + 1 keeps the last angle below 90 degrees, where the cosine
    	// reaches 0. With 9 frames the angle steps by 10 degrees up to 90 * 9 / 10 = 81; with 4
    	// frames it steps by 18 up to 72.
    	this.angleStep = 90.0f / (this.frameCount + 1); // 角度
    }
    
    /**
     * 進む効果。
     */
	@Override
	public final void animateNext() {
		// Drag offsets are cleared before the effect starts.
		surface.dragOffsetX = 0.0f;
		surface.dragOffsetY = 0.0f;
		surface.pageIndex += surface.scrollDelta;
		// backBitmap is read before createPageBitmap runs. In the loops, backBitmap is what the
		// surface held before, and foldBitmap is the new bitmap that is shown at the end.
		final Bitmap backBitmap = surface.backBitmap;
		surface.scrollDelta = 0;
		final Bitmap foldBitmap = surface.createPageBitmap();
		final Camera camera = new Camera();
		final SurfaceHolder holder = surface.getHolder();
		// 最初のフレーム表示時刻を取る
		long nextTime = System.currentTimeMillis();
		if (surface.twoPageMode) {
			if (surface.reverseDirection) { // 右開き2ページモード
				// The arguments swap roles here: backBitmap goes into the fold parameter and
				// foldBitmap into the base. As the angle rises, the previous image's right half
				// closes toward the split and the new image shows in the freed strip.
				for (int f = 1; f <= this.frameCount; f++) {
					// Each target time is the start plus a multiple of frameDelay, so a slow frame
					// shortens the next wait instead of pushing back all later frames.
					nextTime += this.frameDelay;
					this.drawFoldLeftWithBase(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
				// The second pass swaps the roles back. As the angle falls, the new image's left
				// half opens from the split and covers the previous left half.
				for (int f = this.frameCount; f > 0; f--) {
					nextTime += this.frameDelay;
					this.drawFoldRightWithBase(this.angleStep * f, foldBitmap, backBitmap, camera, holder, nextTime);
				}
				// A final unrotated frame shows the whole new image, since the passes stop one
				// step short of 0 degrees.
				final Canvas canvas = holder.lockCanvas();
				canvas.drawBitmap(foldBitmap, 0, 0, null);
				holder.unlockCanvasAndPost(canvas);
			} else { // 左開き2ページモード
				// Mirror order: the previous image's left half closes first, then the new image's
				// right half opens.
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldRightWithBase(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
				for (int f = this.frameCount; f > 0; f--) {
					nextTime += this.frameDelay;
					this.drawFoldLeftWithBase(this.angleStep * f, foldBitmap, backBitmap, camera, holder, nextTime);
				}
				final Canvas canvas = holder.lockCanvas();
				canvas.drawBitmap(foldBitmap, 0, 0, null);
				holder.unlockCanvasAndPost(canvas);
			}
		} else { // 1ページモード
			if (surface.reverseDirection) { // 右開きモード
				// One-page mode has a single pass: the previous image shrinks toward one edge
				// while the new one fills the strip it frees.
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldLeft(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
			} else { // 左開きモード
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldRight(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
			}
			final Canvas canvas = holder.lockCanvas();
			canvas.drawBitmap(foldBitmap, 0, 0, null);
			holder.unlockCanvasAndPost(canvas);
		}
		// applyBitmap hands the new image to the surface, and scrollTo(0, 0) then resets the
		// view's scroll.
		surface.applyBitmap(foldBitmap);
		surface.scrollTo(0, 0);		
	}

    /**
     * 戻る効果。
     */
	@Override
	public final void animatePrevious() {
		surface.dragOffsetX = 0.0f;
		surface.dragOffsetY = 0.0f;
		// Going back subtracts scrollDelta and stops at page 0, so index 1 with a delta of 3
		// becomes 0.
		surface.pageIndex -= surface.scrollDelta;
		if (surface.pageIndex < 0) surface.pageIndex = 0;
		final Bitmap backBitmap = surface.backBitmap; // 裏ページ
		surface.scrollDelta = 0;
		final Bitmap foldBitmap = surface.createPageBitmap();
		final Camera camera = new Camera();
		final SurfaceHolder holder = surface.getHolder();
		// 最初のフレーム表示時刻を取る
		long nextTime = System.currentTimeMillis();
		if (surface.twoPageMode) {
			if (surface.reverseDirection) { // 右開き2ページモード
				// Same two-pass scheme with the sides reversed: the previous image's left half
				// closes first, then the new image's right half opens.
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldRightWithBase(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
				for (int f = this.frameCount; f > 0; f--) {
					nextTime += this.frameDelay;
					this.drawFoldLeftWithBase(this.angleStep * f, foldBitmap, backBitmap, camera, holder, nextTime);
				}
			} else { // 左開き2ページモード
				// Here the previous image's right half closes first, then the new image's left
				// half opens.
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldLeftWithBase(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
				for (int f = this.frameCount; f > 0; f--) {
					nextTime += this.frameDelay;
					this.drawFoldRightWithBase(this.angleStep * f, foldBitmap, backBitmap, camera, holder, nextTime);
				}
			}
			final Canvas canvas = holder.lockCanvas();
			canvas.drawBitmap(foldBitmap, 0, 0, null);
			holder.unlockCanvasAndPost(canvas);
		} else { // 1ページモード
			if (surface.reverseDirection) { // 右開きモード
				// When turning back, the previous image shrinks toward the edge opposite the one
				// animateNext uses in the same mode.
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldRight(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
			} else { // 左開きモード
				for (int f = 1; f <= this.frameCount; f++) {
					nextTime += this.frameDelay;
					this.drawFoldLeft(f * this.angleStep, backBitmap, foldBitmap, camera, holder, nextTime);
				}
			}
			final Canvas canvas = holder.lockCanvas();
			canvas.drawBitmap(foldBitmap, 0, 0, null);
			holder.unlockCanvasAndPost(canvas);
		}
		surface.applyBitmap(foldBitmap);
		surface.scrollTo(0, 0);
	}

    /**
     * めくりアニメーション要素を描画する。
     * @param angle 角度
     * @param foldBitmap めくりアニメーション要素
     * @param baseBitmap 合成元
     * @param camera カメラ
     * @param holder サーフェイスホルダー
     * @param nextTime 次のフレーム表示時刻
     */
	private void drawFoldLeft(final float angle, final Bitmap foldBitmap, final Bitmap baseBitmap, 
			               	   final Camera camera, final SurfaceHolder holder, final long nextTime) {
    	// Each call locks, draws and posts one whole frame, then waits until nextTime.
    	final Canvas canvas = holder.lockCanvas();
    	canvas.save();
    	// The cosine is the horizontal shrink of the folding page: 60° → 0.5.
    	final float cos = (float)Math.cos(Math.toRadians(angle));
    	// The base bitmap fills the strip at the right end of the view, pageWidth * (1 - cos)
    	// wide, which is the width the folding page gives up. With pageWidth 800 at 60 degrees,
    	// that is 400 px ending at viewWidth.
    	canvas.clipRect(viewWidth - (int)(this.pageWidth * (1.0f - cos)), 0, this.viewWidth, this.pageHeight);
    	canvas.drawBitmap(baseBitmap, 0, 0, null);
    	canvas.restore();
    	canvas.save();
    	camera.save();
    	// The rotation is about the canvas origin, so the edge at x = 0 is the hinge; the scale
    	// below narrows the page to pageWidth * cos toward that edge.
    	camera.rotateY(-angle);
    	camera.applyToCanvas(canvas);
    	final Matrix matrix = new Matrix();
    	matrix.postScale(cos, 1.0f);
    	canvas.concat(matrix);
    	// The clip, applied in the transformed space, limits the fold to one page width of its
    	// bitmap.
    	canvas.clipRect(0, 0, this.pageWidth, this.pageHeight);
    	canvas.drawBitmap(foldBitmap, 0, 0, null);
    	// The grey line marks the folding page's free edge.
    	canvas.drawLine(this.pageWidth, 0, this.pageWidth, this.pageHeight, this.linePaint);
    	camera.restore();
    	canvas.restore();
    	holder.unlockCanvasAndPost(canvas);
    	// The thread sleeps only for the time left until nextTime, so a late frame is followed at
    	// once by the next one.
    	final long delay = nextTime - System.currentTimeMillis();
    	if (delay > 0) {
			try {
				TimeUnit.MILLISECONDS.sleep(delay);
			} catch (InterruptedException e) {}
    	}
    }
    
    /**
     * めくりアニメーション要素を描画する。
     * @param angle 角度
     * @param foldBitmap めくりアニメーション要素
     * @param baseBitmap 合成元
     * @param camera カメラ
     * @param holder サーフェイスホルダー
     * @param nextTime 次のフレーム表示時刻
     */
	private void drawFoldRight(final float angle, final Bitmap foldBitmap, final Bitmap baseBitmap, 
							    final Camera camera, final SurfaceHolder holder, final long nextTime) {
    	final Canvas canvas = holder.lockCanvas();
    	final float cos = (float)Math.cos(Math.toRadians(angle));
    	canvas.save();
    	// The base fills the strip at the left end of the view, from 0 to pageWidth * (1 - cos).
    	canvas.clipRect(0, 0, (int)(this.pageWidth * (1.0f - cos)), this.pageHeight);
    	canvas.drawBitmap(baseBitmap, 0, 0, null);
    	canvas.restore();
    	canvas.save();
    	// Moving the origin to x = pageWidth makes that edge the hinge. The bitmap is drawn at
    	// -pageWidth so that it ends at the hinge and shrinks toward it.
    	canvas.translate(this.pageWidth, 0);
    	camera.save();
    	camera.rotateY(angle);
    	camera.applyToCanvas(canvas);
    	final Matrix matrix = new Matrix();
    	matrix.postScale(cos, 1.0f);
    	canvas.concat(matrix);
    	canvas.clipRect(-this.pageWidth, 0, 0, this.pageHeight);
    	canvas.drawBitmap(foldBitmap, -this.pageWidth, 0, null);
    	// The line marks the free edge, one page width left of the hinge.
    	canvas.drawLine(-this.pageWidth, 0, -this.pageWidth, this.pageHeight, this.linePaint);
    	camera.restore();
    	canvas.restore();
    	holder.unlockCanvasAndPost(canvas);
    	final long delay = nextTime - System.currentTimeMillis();
    	if (delay > 0) {
			try {
				TimeUnit.MILLISECONDS.sleep(delay);
			} catch (InterruptedException e) {}
    	}
    }

    /**
     * ２ページモードのめくりアニメーション要素を描画する。
     * @param angle 角度
     * @param foldBitmap めくりアニメーション要素
     * @param baseBitmap 合成元
     * @param camera カメラ
     * @param holder サーフェイスホルダー
     * @param nextTime 次のフレーム表示時刻
     */
	private void drawFoldLeftWithBase(final float angle, final Bitmap foldBitmap, final Bitmap baseBitmap, 
											final Camera camera, final SurfaceHolder holder, final long nextTime) {
    	final Canvas canvas = holder.lockCanvas();
    	final float cos = (float)Math.cos(Math.toRadians(angle));
    	canvas.save();
    	// Base strip at the right end of the view, as in drawFoldLeft.
    	canvas.clipRect(viewWidth - (int)(this.pageWidth * (1.0f - cos)), 0, this.viewWidth, this.pageHeight);
    	canvas.drawBitmap(baseBitmap, 0, 0, null);
    	canvas.restore();
    	canvas.save();
    	// The hinge is at x = pageWidth, the split between the two halves.
    	canvas.translate(this.pageWidth, 0);
    	camera.save();
    	camera.rotateY(-angle);
    	camera.applyToCanvas(canvas);
    	final Matrix matrix = new Matrix();
    	matrix.postScale(cos, 1.0f);
    	canvas.concat(matrix);
    	canvas.clipRect(0, 0, this.pageWidth, this.pageHeight);
    	// Drawing at -pageWidth with the clip from 0 to pageWidth puts the bitmap's right half,
    	// from pageWidth to 2 * pageWidth, on the hinged page.
    	canvas.drawBitmap(foldBitmap, -this.pageWidth, 0, null);
    	canvas.drawLine(this.pageWidth, 0, this.pageWidth, this.pageHeight, this.linePaint);
    	camera.restore();
    	canvas.restore();
    	// 裏ページを置く
    	canvas.save();
    	// The fold bitmap's left half is redrawn unrotated on top, so that side stays still during
    	// the pass.
    	canvas.clipRect(0, 0, this.pageWidth, this.pageHeight);
    	canvas.drawBitmap(foldBitmap, 0, 0, null);
    	canvas.restore();
    	holder.unlockCanvasAndPost(canvas);
    	final long delay = nextTime - System.currentTimeMillis();
    	if (delay > 0) {
			try {
				TimeUnit.MILLISECONDS.sleep(delay);
			} catch (InterruptedException e) {}
    	}
    }

    /**
     * ２ページモードのめくりアニメーション要素を描画する。
     * @param angle 角度
     * @param foldBitmap めくりアニメーション要素
     * @param baseBitmap 合成元
     * @param camera カメラ
     * @param holder サーフェイスホルダー
     * @param nextTime 次のフレーム表示時刻
     */
	private void drawFoldRightWithBase(final float angle, final Bitmap foldBitmap, final Bitmap baseBitmap,
										final Camera camera, final SurfaceHolder holder, final long nextTime) {
    	final Canvas canvas = holder.lockCanvas();
    	final float cos = (float)Math.cos(Math.toRadians(angle));
    	canvas.save();
    	// Base strip at the left end of the view, as in drawFoldRight.
    	canvas.clipRect(0, 0, (int)(this.pageWidth * (1.0f - cos)), this.pageHeight);
    	canvas.drawBitmap(baseBitmap, 0, 0, null);
    	canvas.restore();
    	canvas.save();
    	canvas.translate(this.pageWidth, 0);
    	camera.save();
    	camera.rotateY(angle);
    	camera.applyToCanvas(canvas);
    	final Matrix matrix = new Matrix();
    	matrix.postScale(cos, 1.0f);
    	canvas.concat(matrix);
    	canvas.clipRect(-this.pageWidth, 0, 0, this.pageHeight);
    	// The clip from -pageWidth to 0 keeps only the bitmap's left half on the page hinged at
    	// the split.
    	canvas.drawBitmap(foldBitmap, -this.pageWidth, 0, null);
    	canvas.drawLine(-this.pageWidth, 0, -this.pageWidth, this.pageHeight, this.linePaint);
    	camera.restore();
    	canvas.restore();
    	// 裏ページを置く
    	canvas.save();
    	// The fold bitmap's right half is redrawn unrotated, from the split to viewWidth.
    	canvas.clipRect(this.pageWidth, 0, this.viewWidth, this.pageHeight);
    	canvas.drawBitmap(foldBitmap, 0, 0, null);
    	canvas.restore();
    	holder.unlockCanvasAndPost(canvas);
    	final long delay = nextTime - System.currentTimeMillis();
    	if (delay > 0) {
			try {
				TimeUnit.MILLISECONDS.sleep(delay);
			} catch (InterruptedException e) {}
    	}
    }
}
