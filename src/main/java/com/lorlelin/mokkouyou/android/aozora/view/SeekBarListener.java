package com.lorlelin.mokkouyou.android.aozora.view;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
   final FileBrowser owner;

   SeekBarListener(FileBrowser b)
   {
      owner = b;
   }

   @Override
   public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
   {
      // Progress maps to a signed offset: 0 gives -10, 10 gives 0, 20 gives 10. The field is
      // static, so it applies to every ReadingPosition.
      ReadingPosition.offset = i - 10;
      if (!owner.twoPageMode)
        owner.fitToScreen = true;

      owner.drawPage();

      return;
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekbar)
   {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekbar)
   {
   }
}
