/*
 * Step button in the jump dialog that subtracts 10 from the page number typed in the field and
 * writes the result back, clamped to the range 1 to the page count.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.view.View;
import android.widget.EditText;

final class JumpBigPrevListener implements View.OnClickListener
{
   private final EditText text;
   final MenuDialogListener owner;

   JumpBigPrevListener(MenuDialogListener m, EditText t)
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
         // Empty or non-numeric text throws and leaves the field as it was; 4 becomes -6, which is
         // clamped to 1. With an empty page list the upper branch applies and the field shows 0.
         i = Integer.parseInt(s);
         i -= 10;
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
