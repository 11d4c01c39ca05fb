/*
 * Handles picks from the viewer's menu dialog by item index. Depending on the item it calls
 * saveShiori, closes the activity or does both, opens a page-jump dialog, toggles the menu, opens
 * the brightness or position dialog, or shows a warning. The jump dialog hands its text field to
 * JumpClickListener, which writes the chosen page back to the same PageView.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.activity.PictActivity;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

final class MenuClickListener implements OnClickListener {
	final PageView view;
	private final Context context;

	MenuClickListener(PageView view, Context context){
		this.view = view;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast runs before the switch, so every click requires the view to be hosted by
		// PictActivity.
		PictActivity pict_activity = (PictActivity)view.getContext();
		switch(which){
			case 0:
			view.saveShiori(context);
			// falls through: save, then close
			case 1:
				pict_activity.setResult(Activity.RESULT_OK);
				pict_activity.finish();
			break;
			case 2:
			// Unlike item 0, this saves without closing.
			view.saveShiori(context);
			break;
			case 3:
			{
				AlertDialog.Builder dlg = new AlertDialog.Builder(pict_activity);
				dlg.setTitle(R.string.dialog_jump_title);
				
				LinearLayout layout = new LinearLayout(pict_activity);
				EditText edit = new EditText(pict_activity);
				edit.setWidth(100);
				// The field is prefilled 1-based, so currentPage 0 shows as "1", matching
				// JumpClickListener's subtraction of one.
				edit.setText(""+(view.currentPage + 1));
				edit.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				TextView max_pages = new TextView(pict_activity);
				// Before the page list is loaded, the count is not shown, only "/???".
				if(view.initialized){
					max_pages.setText("/"+view.pageList.size());
				}
				else{
					max_pages.setText("/???");
				}
				
				layout.addView(edit);
				layout.addView(max_pages);
				dlg.setView(layout);
				
				dlg.setPositiveButton(R.string.dialog_jump_btn_ok, new JumpClickListener(this, edit));
				dlg.setNegativeButton(R.string.dialog_jump_btn_cancel, null);
				dlg.show();
			}
			break;
			case 4:
				// Item 4 opens the zoom dialog.
				view.toggleMenu();
			break;
			case 5:
				pict_activity.showBrightnessDialog();
			break;
			case 6:
				pict_activity.showPositionDialog();
			break;
			case 7:
				Toast toast = ToastHelper.makeText(pict_activity, R.string.warning_cannot_use_position, Toast.LENGTH_LONG);
				toast.show();
			break;
			// Any index outside 0 to 7 just cancels the menu dialog.
			default:
				dialog.cancel();
			break;
		}
	}
}
