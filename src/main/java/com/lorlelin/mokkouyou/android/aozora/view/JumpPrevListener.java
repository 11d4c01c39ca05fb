/*
 * Step button in the jump dialog that subtracts 1 from the page number typed in the field and
 * writes the result back, clamped to the range 1 to the page count.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class JumpPrevListener implements View.OnClickListener
{
   private final EditText text;
   final MenuDialogListener owner;

   JumpPrevListener(MenuDialogListener m, EditText t)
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
         // Empty or non-numeric text throws and leaves the field unchanged; 1 becomes 0, which is
         // clamped back to 1, so the field never goes below the first page.
         i = Integer.parseInt(s);
         i -= 1;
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
