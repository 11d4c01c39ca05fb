/*
 * OK-button listener of the jump dialog that turns the 1-based page number in the field into a
 * 0-based index, clamps it to the page list, stores it in FileBrowser.pageIndex and redraws.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;
import android.widget.EditText;

final class JumpConfirmListener implements DialogInterface.OnClickListener
{
   private final EditText text;
   final MenuDialogListener owner;

   JumpConfirmListener(MenuDialogListener m, EditText t)
   {
      owner = m;
      text = t;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      String s = text.getText().toString();
      int index = 0;
      try
      {
         int page = Integer.parseInt(s);
         index = page - 1;

         // 150 with 120 pages gives index 119, and 0 or a negative number gives 0. With an empty
         // page list this branch gives -1.
         if (page >= owner.owner.pagePaths.size())
            index = owner.owner.pagePaths.size() - 1;
         else if (index < 0)
            index = 0;
      }
      catch (Exception e)
      {
         // keep the last parsed value, or the first page if nothing was parsed
      }

      // The assignment also runs after a parse failure, so unparseable text jumps to index 0.
      owner.owner.pageIndex = index;
      owner.owner.drawPage();
   }
}
