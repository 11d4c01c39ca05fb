/*
 * Slides the outgoing page image sideways off the new page in a few timed frames, with a gray line
 * along the moving edge. The constructor precomputes the slide offsets, which grow with the square
 * of time, and forces the last one to the full width. Each animate method moves pageIndex by
 * scrollDelta and renders the new page. It then draws one frame per offset and sleeps until that
 * frame's deadline. Slide direction comes from the view's applyDirection or applyInverseDirection.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;


/**
 * 青空文庫リーダーのページめくりアニメーション.
 *
 * 縦書きと同様の操作感を得るためのページめくりアニメーション
 */
public final class StripeSlideEffect implements PageEffect {
  /** サーフェスビュー */
  private PageSurfaceView view;

  /** 描画時に利用するPaint */
  private Paint edgePaint = new Paint();

  /** 描画領域の高さ(px)。 */
  private int height;

  /** 描画領域の幅(px)。 */
  private int width;

  /**
   * アニメーション全体で１ページ分にかける時間。
   */
  protected int pagingSpeed;

  /**
   * 1コマあたりにかける時間。
   */
  protected float stepDuration = 50;

  /** ずれ幅配列。 */
  protected int[] offsets;

  /**
   * コンストラクター
   *
   * @param view the view
   */
  public StripeSlideEffect(final PageSurfaceView view) {
    this.view = view;
    edgePaint.setColor(Color.GRAY);
    height = view.viewHeight;
    width = view.viewWidth;
    edgePaint.setStrokeWidth(Math.min(width, height) / 100);
    pagingSpeed = view.preferences.getInt("pagingSpeed", 300);


    // multiplier is (width / 3) / pagingSpeed², so multiplier * t² reaches a third of the width at
    // t = pagingSpeed; width / 3 is integer division.
    final float multiplier = (float) (width / 3) / pagingSpeed
        / pagingSpeed;

    // アニメーションのコマ数。多いほどスムーズ。非力な端末では少なくしてみる。
    final int steps = view.preferences.getInt("numberOfAnim", 5) / 2;

    offsets = new int[steps];
    // With pagingSpeed 300 and 2 frames, each frame lasts 150 ms.
    stepDuration = (float) pagingSpeed / steps;
    for (int i = 1; i < offsets.length; i++) {
      //刻み位置を計算する。
      offsets[i - 1] = (int) Math.ceil(i * multiplier * stepDuration * i * stepDuration);
    }
    // The last frame moves the old page a full width, so it ends entirely off screen.
    offsets[offsets.length - 1] = width;
    stripeCount = offsets.length;
  }

  int stripeCount;

  /**
   * ドラッグ中のビットマップを背景に「前のページ」へ遷移するアニメーションを表示し、画面を更新する.
   */
  @Override
  public final void animatePrevious() {

    // Steps back by the pages in the last drawn image and clamps at 0; scrollDelta is zeroed
    // before createPageBitmap recounts it.
    view.pageIndex = view.pageIndex - view.scrollDelta;
    if (view.pageIndex < 0) {
      view.pageIndex = 0;
    }
    Bitmap back = view.backBitmap;
    view.scrollDelta = 0;
    Bitmap front = view.createPageBitmap();

    final SurfaceHolder holder = view.getHolder();


    final long start = System.currentTimeMillis();
    int i = 0;
    while (i < stripeCount) {
      // Frame i runs until start + (i + 1) * stepDuration, so the frames end at 150 and 300 ms.
      long timer = start + (i + 1) * (int) stepDuration;
      // The line is drawn at width + pos, which is the old page's right edge, and is visible only
      // when the page moves left.
      final float pos = (view.applyInverseDirection( offsets[i]));

      final Canvas canvas = holder.lockCanvas();

      canvas.drawBitmap(front, 0, 0, null);
      canvas.drawBitmap(back, pos, 0, null);
      canvas.drawLine(width + pos, 0, width + pos, height, edgePaint);
      holder.unlockCanvasAndPost(canvas);
      timer -= System.currentTimeMillis();
      if (timer > 0) {
        try {
          TimeUnit.MILLISECONDS.sleep(timer);
        } catch (final InterruptedException e) {}
      }
      i++;
    }
    // applyBitmap receives the new page once the last offset has been shown.
    view.applyBitmap(front);
    view.scrollTo(0, 0);

  }

  /**
   * ドラッグ中のビットマップを背景に「次のページ」へ遷移するアニメーションを表示し、画面を更新する.
   */
  @Override
  public final void animateNext() {
    view.pageIndex = view.pageIndex + view.scrollDelta;

    Bitmap back = view.backBitmap;
    view.scrollDelta = 0;
    Bitmap front = view.createPageBitmap();
    final SurfaceHolder holder = view.getHolder();


    final long start = System.currentTimeMillis();
    int i = 0;
    while (i < stripeCount) {
      long timer = start + (i + 1) * (int) stepDuration;
      // For the next page the direction is the reverse of animatePrevious, and the line marks the
      // old page's left edge at pos.
      final float pos = view.applyDirection(offsets[i]);

      final Canvas canvas = holder.lockCanvas();
      canvas.drawBitmap(front, 0, 0, null);
      canvas.drawBitmap(back, pos, 0, null);
      canvas.drawLine(pos, 0, pos, height, edgePaint);
      holder.unlockCanvasAndPost(canvas);
      timer -= System.currentTimeMillis();
      if (timer > 0) {
        try {
          TimeUnit.MILLISECONDS.sleep(timer);
        } catch (final InterruptedException e) {}
      }
      i++;
    }

    view.applyBitmap(front);
    view.scrollTo(0, 0);

  }
}
