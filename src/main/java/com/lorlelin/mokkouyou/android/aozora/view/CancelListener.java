/*
 * Dialog button listener that ignores the click; it stores the FileBrowser it was built with but
 * never reads it.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener
{
   final FileBrowser owner;

   CancelListener(FileBrowser b)
   {
      owner = b;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
   }
}
