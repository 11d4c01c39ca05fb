/*
 * Page-turn effect that draws the destination page as a fixed background and slides the old page
 * bitmap across it frame by frame, with a gray divider at the old page's edge, then hands the new
 * bitmap to the host. The constructor precomputes offsets from the pagingSpeed and numberOfAnim
 * preferences; they grow with the square of time until they reach the view width. Unlike
 * FadeAnimation, each animate method moves pageIndex and zeroes scrollDelta before calling
 * createPageBitmap, so the new page is rendered before the first frame.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

public final class SlideAnimation implements PageEffect
{
   private PageSurfaceView host;
   protected float  frameDelay;
   protected int[] offsets;

   int height;
   int width;
   private Paint paint;
   protected int speed;
   int frameCount;

   public SlideAnimation(PageSurfaceView surface)
   {
      paint = new Paint();
      frameDelay = 50.0F;
      host = surface;
      paint.setColor(Color.GRAY);
      height = host.viewHeight;
      width = host.viewWidth;
      // The divider is 1% of the shorter side. Integer division makes it 0, a hairline stroke, for
      // views under 100 px.
      paint.setStrokeWidth(Math.min(width, height) / 100);
      speed = host.preferences.getInt("pagingSpeed", 300);
      // offset = width * t² / speed². With width 480, speed 300 and 5 frames (60 ms each) the
      // offsets are 20, 77, 173, 308 and 480.
      float scale = (float)width / speed / speed;
      int frames = host.preferences.getInt("numberOfAnim", 5);
      offsets = new int[frames];
      frameDelay = (float)speed / frames;

      for(int j = 1; j <= frames; j++)
      {
         offsets[j - 1] = (int)Math.ceil(j * scale * frameDelay * j * frameDelay);
      }

      frameCount = offsets.length;
   }

   @Override
   public final void animateNext()
   {
      host.pageIndex = host.pageIndex + host.scrollDelta;

      // The outgoing page is kept before the new one is rendered, because every frame draws both.
      Bitmap oldPage = host.backBitmap;
      host.scrollDelta = 0;
      Bitmap newPage = host.createPageBitmap();

      SurfaceHolder holder = host.getHolder();
      long start = System.currentTimeMillis();
      float x = 0.0F;

      for (int i = 0; i < frameCount; i++)
      {
         // Deadlines are measured from start, so lateness does not add up across frames; a late
         // frame skips its sleep.
         long deadline = start + (i + 1) * (int)frameDelay;
         x = host.applyDirection(offsets[i]);
         Canvas canvas = holder.lockCanvas();
         // The new page fills the canvas first and the old page is drawn over it at x, so the area
         // the old page has left shows the new page.
         canvas.drawBitmap(newPage, 0.0F, 0.0F, null);
         canvas.drawBitmap(oldPage, x, 0.0F, null);
         // The divider sits at x, the left edge of the sliding old page.
         canvas.drawLine(x, 0.0F, x, height, paint);
         holder.unlockCanvasAndPost(canvas);
         long remaining = deadline - System.currentTimeMillis();
         if (remaining > 0L)
         {
            try
            {
               TimeUnit.MILLISECONDS.sleep(remaining);
            }
            catch (InterruptedException e) { }
         }
      }

      // The new page becomes the host's bitmap only after the last frame has been posted.
      host.applyBitmap(newPage);
      host.scrollTo(0, 0);
   }

   @Override
   public final void animatePrevious()
   {
      host.pageIndex = host.pageIndex - host.scrollDelta;
      // Stepping back stops at page 0: index 1 with scrollDelta 2 gives -1, which becomes 0.
      if (host.pageIndex < 0)
      {
         host.pageIndex = 0;
      }

      Bitmap oldPage = host.backBitmap;
      host.scrollDelta = 0;
      Bitmap newPage = host.createPageBitmap();

      Canvas canvas;
      long start = System.currentTimeMillis();
      float x = 0.0F;

      SurfaceHolder holder = host.getHolder();
      for (int i = 0; i < frameCount; i++)
      {
         long deadline = start + (i + 1) * (int)frameDelay;
         // The inverse helper moves the old page the other way, so its right edge is the one that
         // crosses the screen.
         x = host.applyInverseDirection(offsets[i]);
         canvas = holder.lockCanvas();
         canvas.drawBitmap(newPage, 0.0F, 0.0F, null);
         canvas.drawBitmap(oldPage, x, 0.0F, null);
         // Here the divider sits width past x, on the right edge of the sliding page.
         canvas.drawLine(x + width, 0.0F, x + width, height, paint);
         holder.unlockCanvasAndPost(canvas);
         long remaining = deadline - System.currentTimeMillis();
         if (remaining > 0L)
         {
            try
            {
               TimeUnit.MILLISECONDS.sleep(remaining);
            }
            catch (InterruptedException e) { }
         }
      }

      host.applyBitmap(newPage);
      host.scrollTo(0, 0);
   }
}
