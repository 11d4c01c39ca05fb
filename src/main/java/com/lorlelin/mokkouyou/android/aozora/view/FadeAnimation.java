/*
 * Page-turn effect that slides the host's back bitmap off screen over a black background in timed
 * frames, then moves the host's page index and redraws. The constructor precomputes one horizontal
 * offset per frame from the pagingSpeed and numberOfAnim preferences. Each animate method walks
 * those offsets, paces each frame against a deadline, and then clears the bitmap, drag offsets and
 * scroll before calling drawPage. Next and previous differ only in the direction helper used and
 * in the sign of the page step.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.concurrent.TimeUnit;

public final class FadeAnimation implements PageEffect
{
   private PageSurfaceView host;
   protected float frameDelay;
   protected int[] offsets;

   Rect bounds;
   protected int speed;
   int frameCount;

   public FadeAnimation(PageSurfaceView host)
   {
      frameDelay = 50.0F;
      this.host = host;
      bounds = new Rect(0, 0, host.viewWidth, host.viewHeight);
      speed = host.preferences.getInt("pagingSpeed", 300);
      // Scales the offsets so they grow with the square of elapsed time and reach the view width
      // at time speed: offset = width * t² / speed². With width 480, speed 300 and 5 frames the
      // offsets come out as 20, 77, 173, 308 and 480.
      float acceleration = (float)host.viewWidth / speed / speed;
      int frames = host.preferences.getInt("numberOfAnim", 5);
      offsets = new int[frames];
      // Each frame gets an equal share of the total paging time, for example 300 ms / 5 frames =
      // 60 ms.
      frameDelay = (float)speed / frames;

      for(int j = 1; j <= frames; j++)
      {
         // j * frameDelay is the elapsed time at frame j; ceil rounds up, so 19.2 becomes 20.
         offsets[j - 1] = (int)Math.ceil(j * acceleration * frameDelay * j * frameDelay);
      }

      frameCount = offsets.length;
   }

   @Override
   public final void animateNext()
   {
      long start = System.currentTimeMillis();

      float x = 0.0F;
      for (int i = 0; i < frameCount; i++)
      {
         // Deadlines are measured from start, so a slow frame shortens the following sleep instead
         // of pushing back every later frame; the (int) cast drops any fraction of the delay.
         long deadline = (i + 1) * (int)frameDelay + start;
         Canvas canvas = host.getHolder().lockCanvas();
         x = host.dragOffsetX + host.applyDirection(offsets[i]);
         // Opaque black fills the area the sliding bitmap leaves uncovered.
         canvas.drawColor(Color.BLACK);
         canvas.drawBitmap(host.backBitmap, x, 0.0F, null);
         host.getHolder().unlockCanvasAndPost(canvas);
         long wait = deadline - System.currentTimeMillis();
         // A frame that is already past its deadline is posted with no sleep; an interrupted sleep
         // is ignored and the loop goes on.
         if (wait > 0L)
         {
            try
            {
               TimeUnit.MILLISECONDS.sleep(wait);
            }
            catch (InterruptedException e) { }
         }
      }

      host.applyBitmap(null);
      // The page index moves by scrollDelta only after the last frame, so every frame still draws
      // the old page.
      host.pageIndex = host.pageIndex + host.scrollDelta;
      host.dragOffsetX = 0.0F;
      host.dragOffsetY = 0.0F;
      host.scrollTo(0, 0);
      host.drawPage();
   }

   @Override
   public final void animatePrevious()
   {
      long start = System.currentTimeMillis();
      float x = 0.0F;
      for (int i = 0; i < frameCount; i++)
      {
         long deadline = (i + 1) * (int)frameDelay + start;
         Canvas canvas = host.getHolder().lockCanvas();
         // The inverse direction helper slides the page the opposite way to animateNext.
         x = host.dragOffsetX + host.applyInverseDirection(offsets[i]);
         canvas.drawColor(Color.BLACK);
         canvas.drawBitmap(host.backBitmap, x, 0.0F, null);
         host.getHolder().unlockCanvasAndPost(canvas);
         long wait = deadline - System.currentTimeMillis();
         if (wait > 0L)
         {
            try
            {
               TimeUnit.MILLISECONDS.sleep(wait);
            }
            catch (InterruptedException e) { }
         }
      }

      host.applyBitmap(null);
      host.pageIndex = host.pageIndex - host.scrollDelta;
      // Stepping back from a low page stops at page 0: index 1 with scrollDelta 2 gives -1, which
      // becomes 0.
      if (host.pageIndex < 0)
      {
         host.pageIndex = 0;
      }
      host.dragOffsetX = 0.0F;
      host.dragOffsetY = 0.0F;
      host.scrollTo(0, 0);
      host.drawPage();
   }
}
