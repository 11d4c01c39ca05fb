/*
 * Dialog button listener that ends the browser's hosting activity with RESULT_OK, reaching the
 * activity through the FileBrowser's context.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener
{
   final FileBrowser owner;

   ExitListener(FileBrowser b)
   {
      owner = b;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      Activity activity;

      // The cast requires the FileBrowser's context to be an Activity; any other context throws
      // ClassCastException here.
      activity = (Activity) owner.getContext();
      // The same result the menu's exit item sets.
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
   }

}
