/*
 * Lets the user try out a flick length. The view draws a yellow horizontal line of the current
 * length, centred at mid-height. On each finger release it sets the length to the horizontal
 * distance between touch-down and release, capped at 90% of the shorter canvas side. The starting
 * value comes from the default preferences key "flickLength", getFlickLength returns the current
 * value, and the view itself writes no preference.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * お試しフリックビュー。
 */
public class FlickConfirmView extends View {

	private Paint flickPaint = new Paint();
	private Context context;
	private SharedPreferences prefs;

	/**
	 * フリック長さ。
	 */
	private int flickLength = -1;
	/**
	 * Recomputed on every onDraw and 0 until the first draw.
	 */
	private int maxFlickLength = 0;
	private int touchDownX = 0;

	public FlickConfirmView(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		flickPaint.setColor(Color.YELLOW);
		flickPaint.setStyle(Style.STROKE);
		flickPaint.setStrokeWidth(3.0f);
		this.context = context;

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			flickLength = prefs.getInt("flickLength", -1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();

		// A 1080x1920 canvas gives 0.9 * 1080 = 972 px.
		maxFlickLength = (int)(Math.min(width, height) * 0.9);

		// -1 means no stored value. The first draw then uses a third of the width, for example 360
		// on a 1080 px canvas, drawn from x = 360 to 720.
		if (this.flickLength < 0) this.flickLength = width / 3;

		final int startPoint = (width - this.flickLength) / 2;

		canvas.drawLine(startPoint, height / 2, 
				startPoint + flickLength, height / 2, flickPaint);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int eventX = (int)event.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = (int) event.getX();
            break;
        case MotionEvent.ACTION_UP:
        	this.flickLength = Math.abs(eventX - touchDownX);
        	if (this.flickLength > maxFlickLength) {
        		this.flickLength = maxFlickLength; // 最大長さ制限
        	}
        	invalidate();
            break;
        }
        // Returning true claims the gesture, so the matching ACTION_UP is delivered here.
        return true;
    }

	
	public final int getFlickLength() {
		return this.flickLength;
	}
}
