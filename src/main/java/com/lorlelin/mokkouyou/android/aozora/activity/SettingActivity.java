/*
 * Base activity for the settings screens. onCreate applies the full-screen preference, and onPause
 * dismisses the settings dialog. prepareSettingScreen locates an aoisora folder under the SD
 * directory and wires the print-detail button; it looks up views, so it needs a content view to be
 * set first. buildDetailLabelIds collects the detail label ids into detailLabelIds. The static
 * helpers turn the id of the checked radio button in the paging, image and effect groups into the
 * integer stored for that choice, with a default value for any unmatched id.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * オプション部分を実装した、設定項目の管理クラス。
 *
 */
public class SettingActivity extends BaseAdActivity {

	public static int defaultRequestCode = 99;

	protected boolean loaded = false;
	/**
	 * オプションダイアログ。
	 *
	 */
	protected AlertDialog settingsDialog;

	/**
	 * Set only by prepareSettingScreen, and only when getSdDirectory returns an existing
	 * directory; otherwise it stays null.
	 */
	File aoisoraDir;

	@Override
	protected void onPause() {
		super.onPause();
		// The field takes whatever dismissAlertDialog returns, so later code sees that value and
		// not the dialog reference from before the pause.
		settingsDialog = DialogUtil.dismissAlertDialog(settingsDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFullScreen = preferences.getBoolean("fullScreen", false);
		if(isFullScreen){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected final void prepareSettingScreen() {
		File file = getSdDirectory();
		if (file != null && file.exists()) {
			aoisoraDir = new File(file, "aoisora");
		}
		final Button appPrintBtn = (Button) findViewById(R.id.btn_print_detail);
		// findViewById returns null when the current layout has no print-detail button, so the
		// listener is attached only on a screen that has one.
		if (appPrintBtn != null) {
			appPrintBtn.setOnClickListener(new PrintDetailToggleListener(this, appPrintBtn));
		}
	}

	protected final void buildDetailLabelIds() {
		// 詳細ラベルのIDリスト
		detailLabelIds = new ArrayList<Integer>();
		detailLabelIds.add(R.id.detail_label_bouten);
		detailLabelIds.add(R.id.detail_label_fontfile);
		detailLabelIds.add(R.id.detail_label_fullscreen);
		detailLabelIds.add(R.id.detail_label_futoji);
		detailLabelIds.add(R.id.detail_label_half_rotate);
		detailLabelIds.add(R.id.detail_label_intent);
		detailLabelIds.add(R.id.detail_label_invalidscroll);
		detailLabelIds.add(R.id.detail_label_jisage);
		detailLabelIds.add(R.id.detail_label_keepscreen);
		detailLabelIds.add(R.id.detail_label_keybind);
		detailLabelIds.add(R.id.detail_label_kidoku);
		detailLabelIds.add(R.id.detail_label_kinsoku);
		detailLabelIds.add(R.id.detail_label_paging_effect);
		detailLabelIds.add(R.id.detail_label_portrait);
		detailLabelIds.add(R.id.detail_label_provider);
		detailLabelIds.add(R.id.detail_label_reverse);
		detailLabelIds.add(R.id.detail_label_rotate_move);
		detailLabelIds.add(R.id.detail_label_ruby_mawarikomi);
		detailLabelIds.add(R.id.detail_label_ruby_seq);
		detailLabelIds.add(R.id.detail_label_small);
		detailLabelIds.add(R.id.detail_label_surface);
		detailLabelIds.add(R.id.detail_label_wallpaper);
		detailLabelIds.add(R.id.detail_label_fontsetting);
		detailLabelIds.add(R.id.detail_label_kinsoku_adjust);
		detailLabelIds.add(R.id.detail_label_kinsoku_adjust2);
		detailLabelIds.add(R.id.detail_label_back_shiori);
		detailLabelIds.add(R.id.detail_label_back_confirm);
		detailLabelIds.add(R.id.detail_label_auto_continue);
		detailLabelIds.add(R.id.detail_label_mihiraki);
		detailLabelIds.add(R.id.detail_label_opentext);
		detailLabelIds.add(R.id.detail_label_jisx);
		detailLabelIds.add(R.id.detail_label_list_ruby);
		detailLabelIds.add(R.id.detail_label_list_midashi);
		detailLabelIds.add(R.id.detail_label_kinsoku_exclude);
		detailLabelIds.add(R.id.detail_label_fit_sashie);
		detailLabelIds.add(R.id.detail_label_remove_yaku);
		detailLabelIds.add(R.id.detail_label_chk_yohaku);
		detailLabelIds.add(R.id.detail_label_chk_yohaku_page);
		detailLabelIds.add(R.id.detail_label_confirm_shiori);
		detailLabelIds.add(R.id.detail_label_pref_ignore_charblock);
		detailLabelIds.add(R.id.detail_label_pref_yamakakko);
		detailLabelIds.add(R.id.detail_label_orient_reverse);
		detailLabelIds.add(R.id.detail_label_key_repeat);
		detailLabelIds.add(R.id.detail_label_resume_reading);
		detailLabelIds.add(R.id.detail_label_disp_time);
		detailLabelIds.add(R.id.detail_label_fav_list);
		detailLabelIds.add(R.id.detail_label_find_fav);
		detailLabelIds.add(R.id.detail_label_chk_adjust_ruby);
		detailLabelIds.add(R.id.detail_label_chk_overlap_ruby);


	}

	/**
	 * This is null until buildDetailLabelIds has run.
	 */
	protected List detailLabelIds;

	/**
	 * An unmatched id, such as -1, falls to the default value. For example,
	 * radio_paging_tap_singlehand returns 10 and radio_paging_tap_holizontal returns 11.
	 */
	public static int pagingRadioToValue(int checkedRadioButtonId) {
		int pagingPref;
		switch (checkedRadioButtonId) {
		case R.id.radio_paging_tap:
			pagingPref = 2131034165;
			break;
		case R.id.radio_paging_flick:
			pagingPref = 2131034167;
			break;
		case R.id.radio_paging_tap_singlehand:
			pagingPref = 10;
			break;
		case R.id.radio_paging_tap_holizontal:
			pagingPref = 11;
			break;
		default:
			pagingPref = 2131034166;
		}
		return pagingPref;
	}

	/**
	 * Each of the four listed radio ids maps to its own fixed value. Every other id, including one
	 * from an unchecked group, returns the default 2131034176.
	 */
	public static int imageRadioToValue(int checkedRadioButtonId) {
		int phpImagePref;
		switch (checkedRadioButtonId) {
		case R.id.radio_image_mid_sasie:
			phpImagePref = 2131099728;
			break;
		case R.id.radio_image_mid:
			phpImagePref = 2131034177;
			break;
		case R.id.radio_image_mid_high:
			phpImagePref = 2131099744;
			break;
		case R.id.radio_image_high:
			phpImagePref = 2131034178;
			break;
		default:
			phpImagePref = 2131034176;
		}
		return phpImagePref;
	}


	/**
	 * Five radio ids map to their own constants, and anything else returns the default 2131361963.
	 * The break after the default has no effect, since it is the last branch.
	 */
	public static int effectRadioToValue(int checkedRadioButtonId) {
		int effectPref;
		switch (checkedRadioButtonId) {
		case R.id.rbEffectSlide:
			effectPref = 2131361964;
			break;
		case R.id.rbEffect3d:
			effectPref = 2131361965;
			break;
		case R.id.rbEffectSlideEasy:
			effectPref = 2131361966;
			break;
		case R.id.rbEffect3dEasy:
			effectPref = 2131361967;
			break;
		case R.id.rbEffectBookEasy:
			effectPref = 2131361968;
			break;
		default:
			effectPref = 2131361963;
			break;
		}
		return effectPref;
	}



}
