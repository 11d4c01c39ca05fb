/*
 * Plays a fling as a short scrolling animation on the FileBrowser, calling its onScroll about
 * every 100 ms with the step between successive decelerating offsets.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.MotionEvent;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.util.concurrent.TimeUnit;

final class FlingAnimationThread extends Thread
{
	final FileBrowser owner;
	private final float distanceX;
	private final float distanceY;
	private final MotionEvent downEvent;
	private final MotionEvent moveEvent;
	
	FlingAnimationThread(FileBrowser owner, float distanceX, float distanceY, MotionEvent downEvent, MotionEvent moveEvent)
	{
		this.owner = owner;
		this.distanceX = distanceX;
		this.distanceY = distanceY;
		this.downEvent = downEvent;
		this.moveEvent = moveEvent;
	}

	@Override
	public final void run()
	{
		float preX = 0;
		float preY = 0;
		for (float i = 0; i <= 0.5; i += 0.1f)
		{
			// The offset d*i - d*i*i/2 grows more slowly as i grows: with distanceX 100, x is 9.5
			// at i=0.1 and 18 at i=0.2, so the second step scrolls by -8.5.
			float x = (float)(distanceX * i - distanceX * 0.5 * i * i);
			float y = (float)(distanceY * i - distanceY * 0.5 * i * i);
			DebugLog.traceCall();
			owner.onScroll(downEvent, moveEvent, preX + -x, preY + -y);
			try
			{
				TimeUnit.MILLISECONDS.sleep(100);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			preX =x;
			preY =y;
		}
	}
}
