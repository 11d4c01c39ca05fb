/*
 * Handles a pick from the reader's menu dialog by item index, acting on the FileBrowser and its
 * hosting PictActivity. Depending on the index it saves the shiori and/or exits, opens a page-jump
 * dialog, toggles the menu, opens the brightness or position dialog, or toggles direction; any
 * other index cancels the dialog. In the jump dialog, four step buttons and an OK button share one
 * page-number EditText: the step buttons only rewrite that text, and the OK listener alone changes
 * the page.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.activity.PictActivity;

final class MenuDialogListener implements DialogInterface.OnClickListener
{
   private final Context context;
   final FileBrowser owner;

   MenuDialogListener(FileBrowser browser, Context ctx)
   {
      owner = browser;
      context = ctx;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      PictActivity activity;

      // The cast requires the browser to be hosted in a PictActivity; any other context throws
      // ClassCastException.
      activity = (PictActivity) owner.getContext();

      switch (which)
      {
         case 0:
            // falls through to case 1
            owner.saveShiori(context);

         // Also reached from case 0, so both paths set RESULT_OK and finish the activity.
         case 1:
            // exit
            activity.setResult(Activity.RESULT_OK);
            activity.finish();

            break;

         case 2:
            // Saves without leaving the reader.
            owner.saveShiori(context);

            break;

         case 3:
            // jump to page
            if (owner.inflater == null)
               owner.inflater = LayoutInflater.from(owner.getContext());                      

            AlertDialog.Builder jumpDialog = new AlertDialog.Builder(activity);
            View jumpDialogView = owner.inflater.inflate(R.layout.page_jump, null);

            jumpDialog.setTitle(R.string.dialog_jump_title);
            EditText etPageNum = (EditText)jumpDialogView.findViewById(R.id.etPageNum);
            etPageNum.setWidth(100);
            // The field starts at the current page, shown 1-based: pageIndex 4 shows 5.
            etPageNum.setText(""+(owner.pageIndex+1));

            TextView tvPageTotal = (TextView)jumpDialogView.findViewById(R.id.tvPageTotal);
            // Shows the page count after the field, for example "/120".
            tvPageTotal.setText("/"+owner.pagePaths.size());

            Button btnBigPrev = (Button)jumpDialogView.findViewById(R.id.btnBigPrev);
            btnBigPrev.setOnClickListener(
             new JumpBigPrevListener(this, etPageNum)
            );
    
            Button btnPrev = (Button)jumpDialogView.findViewById(R.id.btnPrev);
            btnPrev.setOnClickListener(
             new JumpPrevListener(this, etPageNum)
            );
    
            Button btnBigNext = (Button)jumpDialogView.findViewById(R.id.btnBigNext);
            btnBigNext.setOnClickListener(
             new JumpBigNextListener(this, etPageNum)
            );
    
            Button btnNext = (Button)jumpDialogView.findViewById(R.id.btnNext);
            btnNext.setOnClickListener(
             new JumpNextListener(this, etPageNum)
            );

            jumpDialog.setView(jumpDialogView);
            jumpDialog.setPositiveButton(R.string.dialog_jump_btn_ok,
             new JumpConfirmListener(this, etPageNum)
            );
            // A null listener means cancel only closes the dialog and pageIndex stays as it was.
            jumpDialog.setNegativeButton(R.string.dialog_jump_btn_cancel,
             null
            );
            jumpDialog.show();

            break;

         case 4:
            owner.toggleMenu();

            break;

         case 5:
            activity.showBrightnessDialog();

            break;

         case 6:
            activity.showPositionDialog();

            break;

         case 7:
            owner.toggleDirection();

            break;

         default:
            // Any index above 7 closes the menu without acting.
            dialog.cancel();

            break;
      }
   }
}
