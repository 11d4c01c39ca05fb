/*
 * Custom view that draws three horizontal gradient bars for red, green and blue, plus a fourth bar
 * filled with the current color. A white circle on each gradient bar marks that channel's value.
 * Touching or dragging inside a bar's vertical band sets that channel from the touch x position
 * and rebuilds the color. Each draw also writes the values into ColorPickerDialog's static button
 * label, so the view must only be drawn after a dialog has created that button.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

final class ColorPickerView extends View {

  private int color;
  private Paint redPaint;
  private Paint greenPaint;
  private Paint bluePaint;
  private Paint circlePaint;
  private Paint colorPaint;
  /**
   * Bar centre y positions, given in density-independent pixels and scaled to pixels by the
   * constructor.
   */
  int redY = 20;
  int greenY = 80;
  int blueY = 140;
  int colorY = 200;

  /**
   * Bar length in dp, scaled in the constructor; this span maps to channel values 0 to 255.
   */
  private int barLength = 200;
  int barStartX;
  int barEndX;

  /**
   * Each bar's touch band runs from its centre minus half the stroke to its centre plus half the
   * stroke. The values computed here are still in dp, so the constructor recomputes all of them
   * after scaling.
   */
  private int strokeWidth = 32;
  private int halfStroke = strokeWidth / 2;
  int redBottom = redY + halfStroke;
  int greenBottom = greenY + halfStroke;
  int blueBottom = blueY + halfStroke;

  int redTop = redY - halfStroke;
  int greenTop = greenY - halfStroke;
  int blueTop = blueY - halfStroke;

  /**
   * Field initialisers run after super(context), so getContext() is already usable here.
   */
  private float density = getContext().getResources().getDisplayMetrics().density;

  /**
   * Scales every dp value by the screen density; the compound assignments truncate to int. Example
   * at density 1.5: barLength 300, barStartX 30, barEndX 330, redY 30, colorY 300, strokeWidth 48,
   * halfStroke 24, giving a red band of 6 to 54.
   */
  ColorPickerView(Context context, int initialColor) {
    super(context);
    this.barLength *= density;
    // The left margin is rounded to the nearest pixel by adding 0.5 before the cast, while the y
    // positions below are truncated.
    this.barStartX = (int) (20 * density + 0.5f);
    this.barEndX = this.barStartX + this.barLength;
    this.redY = (int) (this.redY * density);
    this.greenY = (int) (this.greenY * density);
    this.blueY = (int) (this.blueY * density);
    this.colorY = (int) (this.colorY * density);

    // The band limits must be rebuilt only after strokeWidth and the centres are scaled, because
    // the field initialisers used the unscaled values.
    this.strokeWidth *= density;
    this.halfStroke = this.strokeWidth / 2;
    this.redBottom = this.redY + this.halfStroke;
    this.greenBottom = this.greenY + this.halfStroke;
    this.blueBottom = this.blueY + this.halfStroke;
    this.redTop = this.redY - this.halfStroke;
    this.greenTop = this.greenY - this.halfStroke;
    this.blueTop = this.blueY - this.halfStroke;

    this.color = initialColor;

    this.redPaint = new Paint();
    // Each gradient runs from black at barStartX to the full channel color at barEndX, so a
    // point's position along the bar shows the value it stands for.
    this.redPaint.setShader(new LinearGradient(this.barStartX, 0, this.barEndX, 0 , new int[] {
        0xFF000000, 0xFFFF0000 }, null, Shader.TileMode.REPEAT));
    this.redPaint.setAntiAlias(true);
    this.redPaint.setStyle(Paint.Style.STROKE);
    this.redPaint.setStrokeWidth(this.strokeWidth);

    this.greenPaint = new Paint();
    this.greenPaint.setShader(new LinearGradient(this.barStartX, 0, this.barEndX, 0, new int[] {
        0xFF000000, 0xFF00FF00 }, null, Shader.TileMode.REPEAT));
    this.greenPaint.setAntiAlias(true);
    this.greenPaint.setStyle(Paint.Style.STROKE);
    this.greenPaint.setStrokeWidth(this.strokeWidth);

    this.bluePaint = new Paint();
    this.bluePaint.setShader(new LinearGradient(this.barStartX, 0, this.barEndX, 0, new int[] {
        0xFF000000, 0xFF0000FF }, null, Shader.TileMode.REPEAT));
    this.bluePaint.setAntiAlias(true);
    this.bluePaint.setStyle(Paint.Style.STROKE);
    this.bluePaint.setStrokeWidth(this.strokeWidth);

    this.circlePaint = new Paint();
    this.circlePaint.setAntiAlias(true);
    // White outline, 2 pixels wide, used for the value markers.
    this.circlePaint.setColor(0xFFFFFFFF);
    this.circlePaint.setStrokeWidth(2);
    this.circlePaint.setStyle(Paint.Style.STROKE);

    this.colorPaint = new Paint();
    this.colorPaint.setAntiAlias(true);
    this.colorPaint.setStyle(Paint.Style.STROKE);
    this.colorPaint.setStrokeWidth(this.strokeWidth);
    this.colorPaint.setColor(this.color);
  }

  public final int getColor() {
    return this.color;
  }

  /**
   * Only stores the value; it shows up on the next onDraw.
   */
  public final void setColor(int color) {
    this.color = color;
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    canvas.drawLine(this.barStartX, this.redY, this.barEndX, this.redY, this.redPaint);
    canvas.drawLine(this.barStartX, this.greenY, this.barEndX, this.greenY, this.greenPaint);
    canvas.drawLine(this.barStartX, this.blueY, this.barEndX, this.blueY, this.bluePaint);
    // The paint is refreshed on every draw because touches replace color after construction.
    this.colorPaint.setColor(this.color);
    canvas.drawLine(this.barStartX, this.colorY, this.barEndX, this.colorY, this.colorPaint);

    int r = Color.red(this.color);
    int g = Color.green(this.color);
    int b = Color.blue(this.color);
    // A marker's x is barStartX plus channel times barLength / 255. Example: barLength 300,
    // barStartX 30, red 128 gives 128 × 1.176 + 30 ≈ 180.6.
    float scale = this.barLength / 255f;
    int bx = this.barStartX;
    float radius = 10 * density;
    canvas.drawCircle(r * scale + bx, this.redY, radius, this.circlePaint);
    canvas.drawCircle(g * scale + bx, this.greenY, radius, this.circlePaint);
    canvas.drawCircle(b * scale + bx, this.blueY, radius, this.circlePaint);

    // The label is rebuilt from the saved base text followed by " r:", ", g:", ", b:" and the
    // channel values, for example base text then " r:255, g:0, b:0".
    ColorPickerDialog.button.setText(new StringBuilder(String.valueOf(ColorPickerDialog.buttonText)).append(" r:")
        .append(Color.red(this.color)).append(", g:").append(
            Color.green(this.color)).append(", b:").append(Color.blue(this.color)).toString());
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the measure specs. Width is the bar plus the left margin on both sides. Height
    // reaches the color bar's centre plus half its stroke, so the bar's lower half stays inside.
    // At density 1 this is 240 by 216.
    setMeasuredDimension(this.barLength + this.barStartX + this.barStartX, this.colorY
        + this.halfStroke);
  }

  /**
   * Linear interpolation with rounding. For example, start 0, end 255 and percent 0.5 give 0 +
   * round(127.5) = 128.
   */
  private static int toChannel(int start, int end, float percent) {
    return start + Math.round((end - start) * percent);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    DebugLog.trace();
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_MOVE:
      int r = Color.red(this.color);
      int g = Color.green(this.color);
      int b = Color.blue(this.color);
      // A touch right of the bar sets the touched channel to 255, and one left of it sets 0. The
      // bands are tested red, green, blue in that order, and a touch outside all of them,
      // including on the color bar, leaves every channel as it was.
      if (x > this.barEndX) {
        if (y >= redTop && y <= redBottom) {
          r = 0xFF;
        } else if (y >= greenTop && y <= greenBottom) {
          g = 0xFF;
        } else if (y >= blueTop && y <= blueBottom) {
          b = 0xFF;
        }
      } else {
        if (x < this.barStartX) {
          if (y >= redTop && y <= redBottom) {
            r = 0;
          } else if (y >= greenTop && y <= greenBottom) {
            g = 0;
          } else if (y >= blueTop && y <= blueBottom) {
            b = 0;
          }
        } else {
          // Example: barStartX 30, barLength 300, x 105 gives position 75, percent 0.25, and a
          // channel value of round(63.75) = 64.
          float position = x - this.barStartX;
          float percent = position / this.barLength;
          if (y >= redTop && y <= redBottom) {
            r = toChannel(0, 255, percent);
          } else if (y >= greenTop && y <= greenBottom) {
            g = toChannel(0, 255, percent);
          } else if (y >= blueTop && y <= blueBottom) {
            b = toChannel(0, 255, percent);
          }
        }
      }
      // Color.rgb always yields an opaque color, so any alpha in the initial color is lost after
      // the first touch.
      this.color = Color.rgb(r, g, b);
      // falls through to redraw
    case MotionEvent.ACTION_UP:
      // Only DOWN, MOVE and UP trigger a redraw; other actions skip it.
      invalidate();
    }

    // Returning true for every event keeps the view receiving the rest of the gesture after DOWN.
    return true;
  }
}
