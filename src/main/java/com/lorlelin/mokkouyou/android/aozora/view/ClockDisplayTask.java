/*
 * Draws the current HH:mm time into the view's clock rectangle on the surface and reschedules
 * itself on the view's handler just after each minute turns. start and stop add or remove
 * owner.clockTask on that handler, and both do nothing unless the task is enabled and not
 * disabled. drawTime paints the same text into a canvas the caller already holds. If the surface
 * cannot lock exactly the clock rectangle, the task disables itself, saves the easy-clock
 * preference and closes the activity.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ClockDisplayTask implements Runnable
{
	final BookReaderView owner;
	boolean enabled = false;
	private boolean disabled = false;
	
	public ClockDisplayTask(BookReaderView owner, boolean enabled, boolean disabled)
	{
		this.owner = owner;
		timeFormat = new SimpleDateFormat("HH:mm");
		this.enabled = enabled;
		this.disabled = disabled;
	}

	private SimpleDateFormat timeFormat;

	public final void stop()
	{
		if (enabled && !disabled)
		{
			owner.handler.removeCallbacks(owner.clockTask);
		}
	}

	public final void start()
	{
		if (enabled && !disabled)
		{
			// Removing the pending callback first stops a second post from leaving two clock loops
			// running.
			owner.handler.removeCallbacks(owner.clockTask);
			owner.handler.post(owner.clockTask);
		}
	}

	public final void run()
	{
		try
		{
			if (enabled && !disabled)
			{
				final String now = this.getTimeFormat().format(System.currentTimeMillis());
				final SurfaceHolder holder = owner.getHolder();
				Rect r = new Rect(owner.clockRect);
				final Canvas canvas = holder.lockCanvas(r);
				// lockCanvas may widen the rectangle it is given, and a size unlike clockRect's
				// means the clock area can't be redrawn on its own.
				if (!(r.width() == owner.clockRect.width() && r.height() == owner.clockRect.height()))
				{
					// partial redraw is not supported here: switch to the easy clock mode and close
					holder.unlockCanvasAndPost(canvas);
					ToastHelper.makeText(owner.getContext(),
							"お使いの端末では時刻表示は「めくり時のみ」利用が可能です。設定を変更しました。再度開いて下さい。", Toast.LENGTH_LONG).show();
					disabled = true;
					owner.preferences.edit().putBoolean("disp_time_easy", true).commit();
					((Activity)owner.getContext()).finish();
				} else
				{
					owner.drawBackground(canvas, r);
					canvas.drawText(now, owner.clockX, owner.clockY, owner.clockPaint);
					owner.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		} catch (Exception e)
		{
			DebugLog.logError();
		}
		if (owner.clockTask != null) try
		{
			if (enabled && !disabled)
			{
				// Aims at second 1 of the next minute: at 10:15:40.000 the target is 10:16:01.000,
				// which gives a delay of 21000 ms, and the wait is never shorter than 2000 ms.
				final Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, 1);
				cal.set(Calendar.SECOND, 1);
				final long nextTime = cal.getTimeInMillis() - System.currentTimeMillis();
				final long delay = nextTime < 2000 ? 2000 : nextTime;
				owner.handler.postDelayed(this, delay);
			}
		} catch (Exception e)
		{
		}
	}

	final void drawTime(Canvas canvas)
	{
		try
		{
			if (enabled)
			{
				canvas.drawText(getTimeFormat().format(System.currentTimeMillis()), owner.clockX, owner.clockY, owner.clockPaint);
			}
		} catch (Exception e)
		{
			DebugLog.logError();
		}
	}

	final synchronized SimpleDateFormat getTimeFormat()
	{
		return timeFormat;
	}
}
