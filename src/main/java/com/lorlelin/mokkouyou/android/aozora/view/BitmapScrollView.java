/*
 * A focusable view that shows one bitmap, with a margin of 5% of the bitmap's size on every side,
 * and lets the user drag it with one finger. onTouchEvent passes each touch event to a
 * GestureDetector. Its onScroll callback clamps the drag against the content size and the view
 * size captured at the first onDraw, then moves the view with scrollBy. Long press is switched
 * off, and taps, flings and double taps move nothing. Once detached, the view stops drawing and
 * recycles the bitmap.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

public final class BitmapScrollView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	
	boolean flag = false;
	
	float startX = 0;
	float startY = 0;

	boolean touchActive = true;

	/**
	 * Canvas size taken at the first onDraw while attached; both stay 0 until then.
	 */
	int viewWidth;
	int viewHeight;
	float contentWidth;
	float contentHeight;
	/**
	 * Scroll offsets kept as floats; when the content is larger than the view, onScroll holds each
	 * one between 0 and the overhang.
	 */
	float scrollX;
	float scrollY;
	Bitmap bitmap = null;
	private Paint bitmapPaint;
	private GestureDetector gestureDetector;
	boolean measured = false;
	/** 画像周囲の余白 */
	float marginX;
	float marginY;
	/** true=アタッチ中。 */
	boolean attached = true;
	
	public BitmapScrollView(final Context context, final Bitmap bitmap) {
        super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.bitmap = bitmap;
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFilterBitmap(true);
        // For a 1000x600 bitmap the margins are 50 and 30 px, so the content measures 1100x660.
        this.marginX = bitmap.getWidth() * 0.05f;
        this.marginY = bitmap.getHeight() * 0.05f;
        this.contentWidth = bitmap.getWidth() + marginX + marginX;
        this.contentHeight = bitmap.getHeight() + marginY + marginY;
		// The view is both the gesture listener and the double-tap listener, so every detector
		// callback arrives on the overrides below.
		gestureDetector = new GestureDetector(this.getContext(), this);
		gestureDetector.setOnDoubleTapListener(this);
		gestureDetector.setIsLongpressEnabled(false);
	}
	
    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
    	// Returning false reports every key-up as unhandled by this view.
    	return false;
    }
 
	@Override
	public final boolean onDown(final MotionEvent e) {
		this.touchActive = true;
		// The result is not used, since onTouchEvent returns true whatever the detector does.
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	// wideX is how far the content overhangs the view. With content 1100 and view 800 it is
    	// 300, and a drag of 40 from scrollX 280 would reach 320, so the move is cut to 20 and
    	// scrollX stops at 300.
    	final float wideX = this.contentWidth - this.viewWidth;
    	final float nextX = this.scrollX + distanceX;
    	// Exact fit: there is nothing to scroll, so the offset resets to 0.
    	if (wideX == 0) {
    		distanceX = 0;
    		this.scrollX = 0;
    	} else if (wideX < 0) {
    		// Content narrower than the view: the move is dropped and scrollX is kept.
    		distanceX = 0;
    	} else {
    		// A drag past 0 moves only as far back as 0.
    		if (nextX <= 0) {
    			distanceX = 0 - this.scrollX;
    			this.scrollX = 0;
    		} 
    		else if (nextX >= wideX) {
    			distanceX = wideX - this.scrollX;
    			this.scrollX = wideX;
    		} 
    		else {
    			this.scrollX += distanceX;
    		}
    	}
    	// Same clamping for the vertical axis, using contentHeight and viewHeight.
    	final float wideY = this.contentHeight - this.viewHeight;
    	final float nextY = this.scrollY + distanceY;
        if (wideY == 0) {
        	distanceY = 0;
        	this.scrollY = 0;
        } 
        else if (wideY < 0) {
        	distanceY = 0;
        }
        else {
        	if (nextY <= 0) {
        		distanceY = 0 - this.scrollY;
        		this.scrollY = 0;
        	} 
        	else if (nextY >= wideY) {
        		distanceY = wideY - this.scrollY;
        		this.scrollY = wideY;
        	} 
        	else {
        		this.scrollY += distanceY;
        	}
        }
        // scrollBy takes whole pixels, so the casts drop the fraction of each clamped distance.
        this.scrollBy((int)distanceX, (int)distanceY);
        return true;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
        // Returning true keeps the rest of each gesture coming to this view.
        gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
        if (this.attached) {
        	// The canvas size is read once, on the first draw while attached, and kept afterwards.
        	if (!this.measured) {
        		this.measured = true;
        		this.viewWidth = canvas.getWidth();
        		this.viewHeight = canvas.getHeight();
        		this.scrollX = 0;
        	}
	        // The bitmap is always drawn at its margin offset; the dragging comes from the view's
	        // own scroll position set by scrollBy.
	        canvas.drawBitmap(bitmap, marginX, marginY, bitmapPaint);
		}
	}
	
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cleared before recycling so that a later onDraw no longer touches the bitmap.
		this.attached = false;
		if (this.bitmap != null) {
			try {
				this.bitmap.recycle();
				// Nulling the field makes a repeated call skip the recycle.
				this.bitmap = null;
			} catch (Exception e) {
				DebugLog.error();
			}
		}
	}
}
