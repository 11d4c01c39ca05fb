/*
 * Button listener that moves the given seek bar forward one step; SeekBar keeps progress inside
 * its range, so at its maximum nothing changes.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.SeekBar;

final class SeekBarIncrementListener implements View.OnClickListener
{
   private final SeekBar seekBar;
   final FileBrowser owner;

   SeekBarIncrementListener(FileBrowser owner, SeekBar seekBar)
   {
      this.owner = owner;
      this.seekBar = seekBar;
   }

   @Override
   public final void onClick(View v) {
      seekBar.incrementProgressBy(1);
   }
}
