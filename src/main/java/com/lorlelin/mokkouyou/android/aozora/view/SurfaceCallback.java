/*
 * Surface callback that, on every surface size change, recomputes the FileBrowser's layout and
 * preference-driven settings and then either redraws or starts loading the book. Creation and
 * destruction only log a trace. Two-page mode, key codes, paging mode and color mode are all set
 * before the redraw or load step runs.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.util.ArrayList;

final class SurfaceCallback implements SurfaceHolder.Callback
{
   final FileBrowser owner;

   SurfaceCallback(FileBrowser owner)
   {
      this.owner = owner;
   }

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      DebugLog.trace();
      // Uses the view's own size rather than the width and height parameters.
      owner.viewWidth = owner.getWidth();
      owner.viewHeight = owner.getHeight();
      owner.twoPageMode = false;
      owner.pageSplit = owner.viewWidth;
      // Two-page mode needs both keepAspect and the useMihiraki preference: a width of 800 gives
      // each page a pageSplit of 400, and otherwise pageSplit is the full width.
      if (owner.keepAspect && owner.preferences.getBoolean("useMihiraki", false))
      {
         // two pages side by side, each half of the view
         owner.twoPageMode = true;
         owner.pageSplit = owner.viewWidth / 2;
         owner.showFirstPage = owner.preferences.getBoolean("useMihirakiLeft", true);
         owner.showSecondPage = owner.preferences.getBoolean("useMihirakiRight", true);
      }
      owner.colorMode = owner.preferences.getInt("imageQuality", 0x7f060060);
      owner.loadPreferences(owner.preferences);
      // By default D-pad left goes to the next page, right to the previous one, and up opens the
      // menu.
      owner.nextKeyCode = owner.preferences.getInt("keyNext", KeyEvent.KEYCODE_DPAD_LEFT);
      owner.prevKeyCode = owner.preferences.getInt("keyPrev", KeyEvent.KEYCODE_DPAD_RIGHT);
      owner.menuKeyCode = owner.preferences.getInt("keyMenu", KeyEvent.KEYCODE_DPAD_UP);
      owner.pagingMode = owner.preferences.getInt("paging", 0x7f050035);
      owner.saveShioriBack = owner.preferences.getBoolean("saveShioriBack", false);
      // Once loaded, only a redraw is needed. Until then, the first call clears the page list and
      // starts a BookLoadTask; later calls leave that task to finish.
      if (owner.loaded)
      {
         owner.drawPage();
      }
      else if (owner.loadTask == null)
      {
         if (owner.pagePaths != null)
         {
            // An existing list is cleared in place rather than replaced, so other holders of the
            // same list see it empty.
            owner.pagePaths.clear();
         }
         else
         {
            owner.pagePaths = new ArrayList<>();
         }
         owner.loadTask = new BookLoadTask(owner);
         // The task is started with no arguments; while it is set, this branch is skipped.
         owner.loadTask.execute(new String[0]);
         // The bitmap-filtering paint is created only on this first-load path.
         owner.paint = new Paint();
         owner.paint.setFilterBitmap(true);
      }
   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder)
   {
      DebugLog.trace();
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder holder)
   {
      DebugLog.trace();
   }

}
