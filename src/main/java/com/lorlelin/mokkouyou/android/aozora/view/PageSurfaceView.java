/*
 * Base surface view whose fields hold the state that the reader subclass and the page effects
 * share. The shared state includes view size, split position, pageIndex, scrollDelta, the
 * background bitmap and the chosen PageEffect. Subclasses supply drawPage and createPageBitmap,
 * and they take finished pages back through applyBitmap. Effects read and write these fields
 * directly rather than through methods. loadPreferences builds the effect from the stored
 * preferences.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

/**
 * 縦書きリーダーの共通部分を定義する抽象クラス.
 */
public abstract class PageSurfaceView extends SurfaceView {
  /**
   * 設定情報
   */
  protected SharedPreferences preferences;

  /**
   * 表示領域幅(px)
   */
  protected int viewWidth;

  /**
   * 表示領域高さ(px)
   */
  protected int viewHeight;

  /**
   * 1画面に2ページ並べ表示するときの分割位置(px)。
   */
  protected int pageSplit;

  /**
   * 移動量
   */
  protected int scrollDelta = 1;

  protected int backgroundColor;

  /**
   * 2ページ並べ表示ON/OFFスイッチ。
   */
  protected boolean twoPageMode = false;


  /**
   *  1ページめを表示する。
   */
  protected boolean showFirstPage = true;

  /**
   *  2ページめを表示する。
   */
  protected boolean showSecondPage = true;


  /**
   * 現在のページ。
   */
  public int pageIndex = 0;

  /**
   * ドラッグ中の横方向移動量。
   */
  public float dragOffsetX = 0;

  /**
   * ドラッグ中の縦方向移動量。
   */
  public float dragOffsetY = 0;

  /**
   * 横方向反転ON/OFFスイッチ。
   */
  public boolean reverseDirection = true;

  /**
   * 描画時に利用するPaint
   */
  protected Paint linePaint;

  /**
   * ページめくりアニメーションの種類。
   */
  protected PageEffect pageEffect;

  /**
   * アニメーションで利用する背景。
   */
  protected Bitmap backBitmap;

  /**
   * アニメーションが有効か否かを示すフラグ。
   */
  protected boolean pagingEffectEnabled = false;

  /**
   * コンストラクタ.
   *
   * @param context view context
   */
  public PageSurfaceView(final Context context) {
    super(context);
    // The effect constructors read pagingSpeed and other values from this field, so it is set as
    // soon as the view exists.
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * 現在のページ番号を返す。
   *
   * @return ページ番号
   */
  public final int getPageIndex() {
    return pageIndex;
  }

  /**
   * 横方向反転ON/OFF設定に応じて水平方向の位置を変更する。
   *
   * @param x
   *          水平方向の位置
   * @return 変更後の水平方向の位置
   */
  protected final float applyDirection(final float x) {
    // With reverseDirection set, an offset of 120 becomes -120. applyInverseDirection below gives
    // the opposite sign for the same setting.
    if (reverseDirection) {
      return x * -1;
    } else {
      return x;
    }
  }

  /**
   * 横方向反転ON/OFF設定に応じて水平方向の位置を変更する(反転時)。
   *
   * @param x
   *          水平方向の位置
   * @return 変更後の水平方向の位置
   */
  protected final float applyInverseDirection(final float x) {
    if (!reverseDirection) {
      return x * -1;
    } else {
      return x;
    }
  }

  /**
   * 指定された画像をうけとり、次のページめくりアニメーションの背景として保持・描画し、
   * 画面を新しく描き直す。
   *
   * @param page
   *          ページ画像
   */
  protected abstract void applyBitmap(Bitmap page);

  /**
   * ビットマップを構築する。
   *
   * @return 描画されたビットマップ。
   */
  protected abstract Bitmap createPageBitmap();

  /**
   * ページを描画する。
   */
  protected abstract void drawPage();

  /**
   * 設定を反映させる。
   *
   * @param prefs
   *          設定
   */
  protected void loadPreferences(final SharedPreferences prefs) {
    // When the effect is turned off, the method returns before the switch and pageEffect stays as
    // it was. The setting defaults to on.
    pagingEffectEnabled = prefs.getBoolean("pagingEffect", true);
    if (!pagingEffectEnabled) {
      return;
    }
    if (pagingEffectEnabled) {
      // The effect type comes from the preferences field, not from the prefs argument, and any
      // unmatched value builds a FadeAnimation. Effects read viewWidth, viewHeight and pageSplit
      // in their constructors, so those must already hold the layout sizes.
      final int effectType = preferences.getInt("effectType", 2131361963);
      switch (effectType) {
        case 2131361964:
          pageEffect = new SlideAnimation(this);
          break;
        case 2131361965:
          pageEffect = new PageTurnAnimation(this);
          break;
        case 2131361966:
          pageEffect = new StripeSlideEffect(this);
          break;
        case 2131361967:
          pageEffect = new CameraFlipEffect(this);
          break;
        case 2131361968:
          pageEffect = new SimplePageTurnAnimation(this);
          break;
        default:
          pageEffect = new FadeAnimation(this);
          break;
      }
    }
  }


}
