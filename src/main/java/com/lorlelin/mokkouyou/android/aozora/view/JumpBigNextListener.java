/*
 * Step button in the jump dialog that adds 10 to the page number typed in the field and writes the
 * result back, clamped to the range 1 to the page count.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class JumpBigNextListener implements View.OnClickListener
{
   private final EditText text;
   final MenuDialogListener owner;

   JumpBigNextListener(MenuDialogListener m, EditText t)
   {
      owner = m;
      text = t;
   }

   @Override
   public final void onClick(View v)
   {
      String s = text.getText().toString();
      int i;

      try
      {
         // Empty or non-numeric text throws NumberFormatException, which is caught below and
         // leaves the field unchanged; 95 with 100 pages gives 105, which is clamped to 100.
         i = Integer.parseInt(s);
         i += 10;
         if (i >= owner.owner.pagePaths.size())
             i = owner.owner.pagePaths.size();
         else if (i <= 0)
             i = 1;

         text.setText(""+i);
      }
      catch (Exception e)
      {
         //ignore
      }
   }
}
