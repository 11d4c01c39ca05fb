/*
 * Seek bar listener that turns each progress change into the shared ReadingPosition.offset and
 * redraws the page.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
   final FileBrowser owner;

   SeekBarListener(FileBrowser owner)
   {
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      // Progress is centred on 10: progress 7 gives offset -3 and progress 10 gives 0.
      ReadingPosition.offset = progress - 10;
      // In single-page mode the page is also set to fit the screen before the redraw.
      if (!owner.twoPageMode)
        owner.fitToScreen = true;

      owner.drawPage();

      return;
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar)
   {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar)
   {
   }
}
