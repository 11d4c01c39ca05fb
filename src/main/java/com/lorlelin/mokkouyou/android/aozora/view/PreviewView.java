/*
 * Draws a vertical-writing sample for the reading settings, reading sizes, colours, font,
 * wallpaper and ruby options from the default SharedPreferences on every draw. The typeface and
 * wallpaper bitmap are cached and reloaded only when their stored path changes. onDraw parses the
 * ruby markup and fills columns from right to left. drawChar places each glyph in its square cell,
 * rotating the listed characters and shifting punctuation.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.gaiji.FontLoader;

import java.io.File;

/**
 * 文字設定画面のプレビュー。設定画面は設定を保存したあと requestLayout() を呼ぶので、
 * そのたびにプリファレンスを読み直して縦書きの見本を描き直す。
 */
public class PreviewView extends View {

	/** 見本の文。「｜親字《ルビ》」でルビを付ける。 */
	private static final String SAMPLE = "｜吾輩《わがはい》は猫である。｜名前《なまえ》はまだ無い。"
			+ "どこで生れたかとんと｜見当《けんとう》がつかぬ。何でも薄暗いじめじめした所で"
			+ "ニャーニャー泣いていた事だけは｜記憶《きおく》している！？";

	/** 90度回転して描く文字 */
	private static final String ROTATE_CHARS = "ー－―…〜～「」（）";

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rubyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String fontPath;
	private Typeface typeface;
	private String wallpaperPath;
	private Bitmap wallpaper;

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 設定変更のたびに呼ばれるので、再描画もここで要求する。
	 */
	@Override
	public void requestLayout() {
		super.requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		int fontSize = prefs.getInt("strSize", 20);
		int rubySize = prefs.getInt("rubySize", 15);
		int marginSize = prefs.getInt("marginSize", 3);
		int strMarginSize = prefs.getInt("strMarginSize", 0);
		int yohaku = 10;
		boolean adjustRotate = prefs.getBoolean("adjustRatate", true);
		boolean kantanGimon = prefs.getBoolean("kantanGimon", false);
		boolean rubyAdjust = prefs.getBoolean("ruby_adjust", true);
		boolean rubyOverlap = prefs.getBoolean("ruby_overlap", true);

		// フォントは指定が変わったときだけ読み直す
		String path = prefs.getString("fontPath", null);
		if (typeface == null || !(path == null ? fontPath == null : path.equals(fontPath))) {
			fontPath = path;
			typeface = FontLoader.load(prefs);
		}
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(prefs.getInt("fontColor", Color.BLACK));
		rubyPaint.setTypeface(typeface);
		rubyPaint.setTextSize(rubySize);
		rubyPaint.setColor(prefs.getInt("rubyColor", Color.BLACK));

		// 背景色と壁紙
		canvas.drawColor(prefs.getInt("bgColor", Color.WHITE));
		path = prefs.getString("wallpaperPath", null);
		// A null path always takes this branch and leaves no bitmap. A missing file is remembered
		// by its path and is not checked again until the setting changes.
		if (path == null || !path.equals(wallpaperPath)) {
			wallpaperPath = path;
			wallpaper = (path != null && new File(path).exists()) ? BitmapFactory.decodeFile(path) : null;
		}
		if (wallpaper != null) {
			canvas.drawBitmap(wallpaper, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}

		// 縦書き: 右の行から左へ、行の中は上から下へ。ルビは親字の右側。
		float pitch = fontSize * (1 + strMarginSize / 100f);
		float columnWidth = fontSize + rubySize + marginSize;
		// right is the left edge of the ruby strip, and glyphs sit fontSize to its left: on a 360
		// px view with the defaults, right = 335 and glyphs start at 315.
		float right = getWidth() - yohaku - rubySize;
		float top = yohaku;
		float bottom = getHeight() - yohaku;
		float y = top;
		int i = 0;
		while (i < SAMPLE.length() && right - fontSize >= yohaku) {
			String base;
			String ruby = null;
			// Each ｜ in SAMPLE must be followed by 《 and 》. The whole base is taken as one unit
			// and i moves past the 》.
			if (SAMPLE.charAt(i) == '｜') {
				int open = SAMPLE.indexOf('《', i);
				int close = SAMPLE.indexOf('》', open);
				base = SAMPLE.substring(i + 1, open);
				ruby = SAMPLE.substring(open + 1, close);
				i = close + 1;
			} else if (kantanGimon && SAMPLE.startsWith("！？", i)) {
				base = "⁉";
				i += 2;
			} else {
				base = SAMPLE.substring(i, i + 1);
				i++;
			}
			float span = base.length() * pitch;
			// 入りきらなければ次の行へ
			if (y + span > bottom && y > top) {
				right -= columnWidth;
				y = top;
				if (right - fontSize < yohaku) {
					break;
				}
			}
			for (int k = 0; k < base.length(); k++) {
				drawChar(canvas, base.charAt(k), right - fontSize, y + k * pitch, fontSize, adjustRotate);
			}
			if (ruby != null) {
				// ルビがはみ出さない設定では親字の長さに詰める
				float rubyPitch = rubySize;
				// Example: 吾輩 at pitch 20 spans 40 px, while its four-character reading at 15 px
				// needs 60. With overlap off, each ruby character gets 10 px.
				if (!rubyOverlap && ruby.length() * rubyPitch > span) {
					rubyPitch = span / ruby.length();
				}
				float rubyY = y;
				if (rubyAdjust) {
					// Centres the ruby on its base. With overlap on, the same example starts the
					// ruby 10 px above the base.
					rubyY += (span - ruby.length() * rubyPitch) / 2;
				}
				for (int k = 0; k < ruby.length(); k++) {
					canvas.drawText(ruby, k, k + 1, right, rubyY + k * rubyPitch - rubyPaint.ascent(), rubyPaint);
				}
			}
			y += span;
		}
	}

	/**
	 * 一文字を (left, top) から始まる升目に描く。回転文字は升目の中心で90度回す。
	 * adjustRotate が無効なら回転後の位置調整をしない。
	 */
	private void drawChar(Canvas canvas, char c, float left, float top, int size, boolean adjustRotate) {
		String s = String.valueOf(c);
		if (ROTATE_CHARS.indexOf(c) >= 0) {
			canvas.save();
			canvas.rotate(90, left + size / 2f, top + size / 2f);
			float x = left + (adjustRotate ? (size - textPaint.measureText(s)) / 2 : 0);
			// With adjustRotate, the baseline centres the glyph's ascent-to-descent box in the
			// cell.
			float base = adjustRotate ? top + (size - textPaint.ascent() - textPaint.descent()) / 2 : top - textPaint.ascent();
			canvas.drawText(s, x, base, textPaint);
			canvas.restore();
		} else if (c == '、' || c == '。') {
			// 句読点は升目の右上へ寄せる
			canvas.drawText(s, left + size / 2f, top - textPaint.ascent() - size / 2f, textPaint);
		} else {
			canvas.drawText(s, left, top - textPaint.ascent(), textPaint);
		}
	}
}
