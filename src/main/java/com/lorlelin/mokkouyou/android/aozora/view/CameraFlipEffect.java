/*
 * Plays a page-turn animation on the view's surface as one rotated frame. Each animate method
 * moves the view's pageIndex by scrollDelta and keeps the outgoing image from backBitmap. It
 * renders the incoming page with createPageBitmap and calls one of four draw methods, chosen by
 * twoPageMode and reverseDirection. Each draw method paints half a page turned about the Y axis
 * with Camera and squeezed horizontally by cos(angle), then waits until now plus pagingSpeed. The
 * new page is then painted flat and handed back through applyBitmap. Sizes are copied from the
 * view once, in the constructor.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.concurrent.TimeUnit;

/**
 * 青空文庫リーダーのページめくりアニメーション.
 *
 * 縦書きと同様の操作感を得るためのページめくりアニメーション
 */
public final class CameraFlipEffect implements PageEffect {
  /** サーフェスビュー */
  private PageSurfaceView view;

  /** 描画時に利用するPaint */
  private Paint edgePaint = new Paint();
  
  /** アニメーション全体で１ページ分にかける時間。 */
  private int pagingSpeed;

  /** 二ページ並べ時のページ分割位置(px)。 */
  private int halfWidth;

  /** 描画領域の高さ(px)。 */
  private int height;

  /** 描画領域の幅(px)。 */
  private int width;

  /** 宙に浮くページの回転角(度数)。 */
  private float flipAngle = 45;

  /**
   * Takes the split position and size from the view as they are now; pagingSpeed is read as
   * milliseconds and defaults to 300 when the preference is absent.
   */
  public CameraFlipEffect(final PageSurfaceView view) {
    this.view = view;
    halfWidth = view.pageSplit;
    height = view.viewHeight;
    width = view.viewWidth;
    pagingSpeed = view.preferences.getInt("pagingSpeed", 300);

    edgePaint.setColor(Color.GRAY);
    // Integer division sets the edge line width: a 720x1280 view gives 720 / 100 = 7 px.
    edgePaint.setStrokeWidth(Math.min(width, height) / 100);
    // Two-page mode tilts the page less, so the squeeze factor cos(angle) is about 0.87 there and
    // about 0.71 for a single page.
    if (view.twoPageMode) {
      flipAngle = 30;
    } else {
      flipAngle = 45;
    }
  }

  /**
   * ドラッグ中のビットマップを背景に「前のページ」へ遷移するアニメーションを表示し、画面を更新する.
   */
  @Override
  public final void animatePrevious() {
    // The drag offsets are cleared so the finished page is not drawn shifted.
    view.dragOffsetX = 0;
    view.dragOffsetY = 0;
    // Steps back by the number of pages in the last drawn image and clamps at the first page:
    // pageIndex 1 with scrollDelta 2 gives -1, which becomes 0.
    view.pageIndex = view.pageIndex - view.scrollDelta;
    if (view.pageIndex < 0) {
      view.pageIndex = 0;
    }
    // The outgoing image must be taken before createPageBitmap runs. scrollDelta is zeroed first
    // because createPageBitmap adds one for each side it draws, so afterwards it counts only the
    // pages in the new image.
    Bitmap back = view.backBitmap;
    view.scrollDelta = 0;
    Bitmap front = view.createPageBitmap();
    final Camera cam = new Camera();
    final SurfaceHolder holder = view.getHolder();

    // The start time plus pagingSpeed becomes an absolute deadline; the draw method shows its
    // single frame and then sleeps only for the time that is left.
    long timer = System.currentTimeMillis();
    if (view.twoPageMode) {
      if (view.reverseDirection) {
        // 縦方向が「左開き」の場合。

        timer = pagingSpeed + timer;
        // 右画面をドラッグ中のページから現在のページへめくる。
        drawCurlRight(flipAngle, back, front, cam, holder, timer);
        // After the turned frame, the new page is drawn flat over the whole surface.
        final Canvas canvas = holder.lockCanvas();
        canvas.drawBitmap(front, 0f, 0f, null);
        holder.unlockCanvasAndPost(canvas);

      } else {
        // 縦方向が「右開き」の場合。

        timer = pagingSpeed + timer;
        // 左画面をドラッグ中のページから現在のページへめくる。
        drawCurlLeft(flipAngle, back, front, cam, holder, timer);
        final Canvas canvas = holder.lockCanvas();
        canvas.drawBitmap(front, 0f, 0f, null);
        holder.unlockCanvasAndPost(canvas);
      }
    } else {
      if (view.reverseDirection) {
        // 縦方向が「左開き」の場合。

        timer = pagingSpeed + timer;
        // 右画面をドラッグ中のページから現在のページへめくる。
        drawFlipRight(flipAngle, back, front, cam, holder, timer);
      } else {
        // 縦方向が「右開き」の場合。

        timer = pagingSpeed + timer;
        // 左画面をドラッグ中のページから現在のページへめくる。
        drawFlipLeft(flipAngle, back, front, cam, holder, timer);
      }
      final Canvas canvas = holder.lockCanvas();
      canvas.drawBitmap(front, 0f, 0f, null);
      holder.unlockCanvasAndPost(canvas);
    }
    // The new page goes to applyBitmap, and the scroll position returns to the origin.
    view.applyBitmap(front);
    view.scrollTo(0, 0);

  }

  /**
   * ドラッグ中のビットマップを背景に「次のページ」へ遷移するアニメーションを表示し、画面を更新する.
   */
  @Override
  public final void animateNext() {
    view.dragOffsetX = 0;
    view.dragOffsetY = 0;
    // Steps forward by the number of pages shown in the last drawn image.
    view.pageIndex = view.pageIndex + view.scrollDelta;
    Bitmap back = view.backBitmap;
    view.scrollDelta = 0;
    Bitmap front = view.createPageBitmap();
    final Camera cam = new Camera();
    final SurfaceHolder holder = view.getHolder();

    long timer = System.currentTimeMillis();
    if (view.twoPageMode) {
      // ２ページ分並べ表示の場合。
      if (view.reverseDirection) {
        // 縦方向が「左開き」の場合。

        timer = pagingSpeed + timer;
        // 右画面で現在のページからドラッグ中のページへめくる。
        drawCurlLeft(flipAngle, back, front, cam, holder, timer);

        final Canvas canvas = holder.lockCanvas();
        canvas.drawBitmap(front, 0f, 0f, null);
        holder.unlockCanvasAndPost(canvas);
      } else {
        // 縦方向が「右開き」の場合。

        // 左画面で現在のページからドラッグ中のページへめくる。
        timer = pagingSpeed + timer;
        // In this branch the outgoing page is passed as the method's front argument and the new
        // page as back, as in every call here.
        drawCurlRight(flipAngle, back, front, cam, holder, timer);

        // めくった後のページを表示する。
        final Canvas canvas = holder.lockCanvas();
        canvas.drawBitmap(front, 0f, 0f, null);
        holder.unlockCanvasAndPost(canvas);
      }
    } else {
      // １ページのみ表示の場合。
      if (view.reverseDirection) {
        // 縦方向が「左開き」の場合。
        timer = pagingSpeed + timer;
        drawFlipLeft(flipAngle, back, front, cam, holder, timer);
      } else {
        // 縦方向が「右開き」の場合。
        timer = pagingSpeed + timer;
        drawFlipRight(flipAngle, back, front, cam, holder, timer);
      }
      final Canvas canvas = holder.lockCanvas();
      canvas.drawBitmap(front, 0f, 0f, null);
      holder.unlockCanvasAndPost(canvas);
    }
    view.applyBitmap(front);
    view.scrollTo(0, 0);
  }

  /**
   * 左画面でページを閉じる.
   *
   * @param angle
   *          ページ回転角度
   * @param front
   *          現在のページ
   * @param back
   *          次に表示するページ
   * @param cam
   *          3D回転に利用するCamera
   * @param holder
   *          描画対象のSurfaceHolder
   * @param timer
   *          終端時刻
   */
  private void drawFlipLeft(final float angle, final Bitmap front,
      final Bitmap back, final Camera cam, final SurfaceHolder holder,
      long timer) {
    // A single frame is drawn. The new page ("back") shows only in a strip at the right edge: with
    // width 720, halfWidth 360 and 45 degrees, the strip starts at 720 - (int)(360 * 0.293) = 615.
    final Canvas canvas = holder.lockCanvas();
    canvas.save();

    final float m = (float) Math.cos(Math.toRadians(angle));


    // 右のページを変形なしで描画する。
    // このとき右のページの境目の左端にある3Dのページを含むようにClipする。
    canvas.clipRect(width - (int) (halfWidth * (1 - m)), 0,
        width, height);
    canvas.drawBitmap(back, 0, 0, null);
    canvas.restore();
    canvas.save();

    cam.save();
    // The rotation has the opposite sign to drawFlipRight, so the page turns the other way.
    cam.rotateY(-angle);
    // 3D回転を適用させる。
    cam.applyToCanvas(canvas);

    // Matrixで水平方向に縮め、3Dを表現する。
    final Matrix mtx = new Matrix();
    // The scale is concatenated after the camera transform. The clip that follows is therefore
    // also rotated and squeezed, and only the outgoing page's left half is drawn turned.
    mtx.postScale(m, 1.0f);
    canvas.concat(mtx);

    // Clipで3D化したページの右半分のみを表示させる。
    // 右のページと重なるときに適切な相対位置で表示する。
    canvas.clipRect(0, 0, halfWidth, height);
    canvas.drawBitmap(front, 0, 0, null);

    // 紙端のラインを描画する。
    canvas.drawLine(halfWidth, 0, halfWidth, height, edgePaint);

    // cam.restore matches cam.save, so the camera keeps no rotation for the next draw method.
    cam.restore();

    canvas.restore();
    holder.unlockCanvasAndPost(canvas);
    // The deadline becomes the remaining milliseconds. If drawing took longer than pagingSpeed,
    // there is no wait. An interrupt only ends the wait early.
    timer -= System.currentTimeMillis();
    if (timer > 0) {
      try {
        TimeUnit.MILLISECONDS.sleep(timer);
      } catch (final InterruptedException e) {}
    }
  }

  /**
   * 右画面でページを開く.
   *
   * @param angle
   *          ページ回転角度
   * @param front
   *          現在のページ
   * @param back
   *          次に表示するページ
   * @param cam
   *          3D回転に利用するCamera
   * @param holder
   *          描画対象のSurfaceHolder
   * @param timer
   *          終端時刻
   */
  private void drawFlipRight(final float angle, final Bitmap front,
      final Bitmap back, final Camera cam, final SurfaceHolder holder,
      long timer) {
    // A mirror of drawFlipLeft. The new page shows in a strip from the left edge to
    // (int)(halfWidth * (1 - m)), which is 0 to 105 px for halfWidth 360 at 45 degrees.
    final Canvas canvas = holder.lockCanvas();
    canvas.save();

    final float m = (float) Math.cos(Math.toRadians(angle));

    // 左のページを変形なしで描画する。
    // このとき左のページの境目の右端にある3Dのページを含むようにClipする。
    canvas.clipRect(0, 0, (int) (halfWidth * (1 - m)), height);
    canvas.drawBitmap(back, 0, 0, null);
    canvas.restore();
    canvas.save();

    // 座標系を左のページ基準に切り替える。
    canvas.translate(halfWidth, 0);
    cam.save();
    cam.rotateY(angle);
    // 3D回転を適用させる。
    cam.applyToCanvas(canvas);

    // Matrixで水平方向に縮め、3Dを表現する。
    final Matrix mtx = new Matrix();
    mtx.postScale(m, 1.0f);
    canvas.concat(mtx);

    // Clipで3D化したページの左半分のみを表示させる。
    // 左のページと重なるときに適切な相対位置で表示する。
    canvas.clipRect(-halfWidth, 0, 0, height);
    // After translating by halfWidth, the range -halfWidth..0 is the left half. Drawing the bitmap
    // at -halfWidth puts its left half inside the clip.
    canvas.drawBitmap(front, -halfWidth, 0, null);

    // 紙端のラインを描画する。
    canvas.drawLine(-halfWidth, 0, -halfWidth, height, edgePaint);

    cam.restore();

    canvas.restore();
    holder.unlockCanvasAndPost(canvas);
    timer -= System.currentTimeMillis();
    if (timer > 0) {
      try {
        TimeUnit.MILLISECONDS.sleep(timer);
      } catch (final InterruptedException e) {}
    }
  }

  /**
   * 左画面と右画面でページを閉じる.
   *
   * @param angle
   *          ページ回転角度
   * @param front
   *          現在のページ
   * @param back
   *          次に表示するページ
   * @param cam
   *          3D回転に利用するCamera
   * @param holder
   *          描画対象のSurfaceHolder
   * @param timer
   *          終端時刻
   */
  private void drawCurlLeft(final float angle, final Bitmap front,
      final Bitmap back, final Camera cam, final SurfaceHolder holder,
      long timer) {
    // The new page shows in the right-edge strip, and the outgoing page's right half is drawn
    // turned next to the split. The outgoing page's left half is then drawn flat, so the left side
    // stays unchanged in this frame.
    final Canvas canvas = holder.lockCanvas();
    canvas.save();

    final float m = (float) Math.cos(Math.toRadians(angle));
    // 右のページを変形なしで描画する。
    // このとき右のページの境目の左端にある3Dのページを含むようにClipする。
    canvas.clipRect(width - (int) (halfWidth * (1 - m)), 0,
        width, height);

    canvas.drawBitmap(back, 0, 0, null);
    canvas.restore();
    canvas.save();

    // 座標系を右のページ基準に切り替える。
    canvas.translate(halfWidth, 0);
    cam.save();
    cam.rotateY(-angle);
    // 3D回転を適用させる。
    cam.applyToCanvas(canvas);

    // Matrixで水平方向に縮め、3Dを表現する。
    final Matrix mtx = new Matrix();
    mtx.postScale(m, 1.0f);
    canvas.concat(mtx);

    // Clipで3D化したページの左半分のみを表示させる。
    // 右のページの左画面にページ半分が位置するようにする。
    canvas.clipRect(0, 0, halfWidth, height);
    // The bitmap is offset by -halfWidth, so its right half falls in the local clip 0..halfWidth,
    // which is the right side of the screen.
    canvas.drawBitmap(front, -halfWidth, 0, null);

    // 紙端のラインを描画する。
    canvas.drawLine(halfWidth, 0, halfWidth, height, edgePaint);

    cam.restore();
    canvas.restore();

    canvas.save();
    // 左画面に現在のページの左半分をそのまま描画する。
    canvas.clipRect(0, 0, halfWidth, height);
    // The left half is drawn after the canvas restore, so it is neither rotated nor squeezed.
    canvas.drawBitmap(front, 0, 0, null);
    canvas.restore();

    holder.unlockCanvasAndPost(canvas);
    timer -= System.currentTimeMillis();
    if (timer > 0) {
      try {
        TimeUnit.MILLISECONDS.sleep(timer);
      } catch (final InterruptedException e) {}
    }
  }

  /**
   * 左画面と右画面でページを開く.
   *
   * @param angle
   *          ページ回転角度
   * @param front
   *          現在のページ
   * @param back
   *          次に表示するページ
   * @param cam
   *          3D回転に利用するCamera
   * @param holder
   *          描画対象のSurfaceHolder
   * @param timer
   *          終端時刻
   */
  private void drawCurlRight(final float angle, final Bitmap front,
      final Bitmap back, final Camera cam, final SurfaceHolder holder,
      long timer) {
    // The new page fills a left-edge strip, and the outgoing page's left half is drawn turned. The
    // outgoing page's right half is then drawn flat, so the right side stays unchanged in this
    // frame.
    final Canvas canvas = holder.lockCanvas();
    canvas.save();

    final float m = (float) Math.cos(Math.toRadians(angle));

    // 左のページを変形なしで描画する。
    // このとき左のページの境目の右端にある3Dのページを含むようにClipする。
    canvas.clipRect(0, 0, (int) (halfWidth * (1 - m)), height);
    canvas.drawBitmap(back, 0, 0, null);
    canvas.restore();
    canvas.save();

    // 座標系を左のページ基準に切り替える。
    canvas.translate(halfWidth, 0);
    cam.save();
    cam.rotateY(angle);
    // 3D回転を適用させる。
    cam.applyToCanvas(canvas);

    // Matrixで水平方向に縮め、3Dを表現する。
    final Matrix mtx = new Matrix();
    mtx.postScale(m, 1.0f);
    canvas.concat(mtx);

    // Clipで3D化したページの左半分のみを表示させる。
    // 左のページと重なるときに適切な相対位置で表示する。
    canvas.clipRect(-halfWidth, 0, 0, height);
    canvas.drawBitmap(front, -halfWidth, 0, null);

    // 紙端のラインを描画する。
    canvas.drawLine(-halfWidth, 0, -halfWidth, height, edgePaint);

    cam.restore();
    canvas.restore();
    canvas.save();

    // 右画面に現在のページの右半分をそのまま描画する。
    canvas.clipRect(halfWidth, 0, width, height);
    // The clip to halfWidth..width is in untransformed coordinates, because the canvas was
    // restored just before.
    canvas.drawBitmap(front, 0, 0, null);
    canvas.restore();

    holder.unlockCanvasAndPost(canvas);
    timer -= System.currentTimeMillis();
    if (timer > 0) {
      try {
        TimeUnit.MILLISECONDS.sleep(timer);
      } catch (final InterruptedException e) {}
    }
  }
}
