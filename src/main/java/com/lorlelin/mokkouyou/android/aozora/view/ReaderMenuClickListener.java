/*
 * Handles the reader's main menu by item position and turns each choice into an action on the
 * BookReaderView. The choices save the bookmark, finish the activity, or both; list rubies or
 * headings; build the page-jump and text-search dialogs; return to the first page; open the
 * brightness or memo dialogs; or show an illustration page enlarged. Each helper listener created
 * here gets this object as its owner and reaches the reader and context through the fields below.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.activity.ReadingActivity;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ReaderMenuClickListener implements DialogInterface.OnClickListener {

	final BookReaderView reader;

	/**
	 * Used to save the bookmark and for the toasts and dialogs in showSpread; onClick builds its
	 * own dialogs from the reader's activity instead.
	 */
	final Context context;


	ReaderMenuClickListener(BookReaderView reader, Context context) {
		this.reader = reader;
		this.context = context;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The reader's context must be a ReadingActivity; any other host fails this cast before an
		// item runs.
		final ReadingActivity activity = (ReadingActivity) reader.getContext();

		// Case numbers must follow the order of the menu items. Position 0 saves the bookmark and
		// then falls through to case 1's finish.
		switch (which) {
		case 0: // 栞を保存して終了
			BookReaderView.saveShiori(reader, context);
			//$FALL-THROUGH$
		case 1: // 終了
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			break;
		case 2: // 栞を保存
			BookReaderView.saveShiori(reader, context);
			break;
		case 3: // ルビ一覧
			if (reader.collectRuby) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				List<String> rubies = new ArrayList<String>();
				// Entries are read in stored order, and the loop stops at the first one whose line
				// is past the current text line. The list is then reversed, so the last entry
				// collected comes first.
				for (RubyEntry ruby : reader.rubyTargets) {
					if (ruby.lineIndex > reader.textLine)
						break;
					rubies.add(ruby.toString());
				}
				Collections.reverse(rubies);
				// A null item listener makes the list display-only.
				builder.setItems(rubies.toArray(new String[0]), null);
				builder.show();
			} else {
				ToastHelper.makeText(activity, R.string.toast_rubylist_notset, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4: // 見出し一覧
			if (reader.collectChapters) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setItems(reader.chapterTitles.toArray(new String[0]), new ChapterListClickListener(this));
				builder.show();
			} else {
				ToastHelper.makeText(activity, R.string.toast_midashilist_notset, Toast.LENGTH_SHORT).show();
			}
			break;
		case 5: // ページジャンプ
			// The inflater is created once and kept on the reader for later page-jump dialogs.
			if (reader.inflater == null)
				reader.inflater = LayoutInflater.from(reader.getContext());
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				View v = reader.inflater.inflate(R.layout.page_jump, null);
				builder.setTitle(R.string.dialog_jump_title);
				EditText etPageNum = (EditText) v.findViewById(R.id.etPageNum);
				etPageNum.setWidth(100);
				// pageIndex counts from zero and the field counts from one; for example, index 4
				// shows 5.
				etPageNum.setText("" + (reader.pageIndex + 1));
				TextView tvPageTotal = (TextView) v.findViewById(R.id.tvPageTotal);
				// Until loading finishes the total is unknown, so /??? is shown.
				if (reader.pagesLoaded) {
					tvPageTotal.setText("/" + reader.pages.size());
				} else {
					tvPageTotal.setText("/???");
				}
				((Button) v.findViewById(R.id.btnBigPrev)).setOnClickListener(new PageJumpBigPrevListener(this, etPageNum));
				((Button) v.findViewById(R.id.btnPrev)).setOnClickListener(new PageJumpPrevListener(this, etPageNum));
				((Button) v.findViewById(R.id.btnBigNext)).setOnClickListener(new PageSkipForwardListener(this, etPageNum));
				((Button) v.findViewById(R.id.btnNext)).setOnClickListener(new PageStepForwardListener(this, etPageNum));
				builder.setView(v);
				builder.setPositiveButton(R.string.dialog_jump_btn_ok, new PageGoToDialogListener(this, etPageNum));
				builder.setNegativeButton(R.string.dialog_jump_btn_cancel, null);
				builder.show();
			}
			break;
		case 6: // テキスト検索
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.dialog_find_title);
				EditText input = new EditText(activity);
				input.setMaxLines(1);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				builder.setView(input);
				builder.setPositiveButton(R.string.dialog_find_btn_find, new SearchTextListener(this, input));
				builder.setNegativeButton(R.string.dialog_find_btn_ok, new SearchDialogOkListener(this));
				builder.setOnCancelListener(new SearchDialogCancelListener(this));
				// The dialog is kept on the reader so that other listeners can show it again or
				// dismiss it later.
				reader.searchDialog = builder.create();
				reader.searchDialog.show();
			}
			break;
		case 7: // 先頭に戻る
			// Goes back to the first page and redraws at once.
			reader.pageIndex = 0;
			reader.drawPage();
			break;
		case 8:
			activity.showBrightnessDialog();
			break;
		case 9:
			activity.showMemoDialog();
			break;
		case 10: // 挿絵を1.5倍で表示
			showSpread(1.5f);
			break;
		case 11: // 挿絵を2.0倍で表示
			showSpread(2.0f);
			break;
		case 12: // 挿絵を3.0倍で表示
			showSpread(3.0f);
			break;
		default:
			dialog.cancel();
			break;
		}
	}


	/**
	 * getSpreadPages gives null when there is no illustration page, two page numbers when the user
	 * must choose between facing pages, and otherwise one page that is rendered directly at the
	 * given scale.
	 */
	private void showSpread(float scale) {
		final int[] pages = reader.getSpreadPages();
		if (pages == null) {
			ToastHelper.makeText(context, "挿絵のページではありません", Toast.LENGTH_SHORT).show();
		} else if (pages.length == 2) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setMessage("開くページを指定してください。");
			// The positive button gets ImagePageOpenListener; the neutral button gets
			// SpreadPageClickListener, which renders pages[1].
			b.setPositiveButton("前ページ", new ImagePageOpenListener(this, pages, scale));
			if (pages.length == 2) {
				b.setNeutralButton("後ページ", new SpreadPageClickListener(this, pages, scale));
			}
			b.show();
		} else {
			// Rendering can still return null, which is reported with the same toast.
			Bitmap bitmap = reader.renderPage(pages[0], scale);
			if (bitmap == null) {
				ToastHelper.makeText(context, "挿絵のページではありません", Toast.LENGTH_SHORT).show();
			} else {
				reader.showBitmap(bitmap);
			}
		}
	}

}
