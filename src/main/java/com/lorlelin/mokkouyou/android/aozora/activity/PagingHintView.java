/*
 * Custom view that draws, over the visible window area, a map of the screen's touch zones for one
 * paging mode chosen by hintType: a flick-length guide line, two tap layouts that split the area
 * below a top band into thirds or halves, three full-height columns, or slanted lines rising from
 * the bottom corners. Zone outlines are red, cyan or green, and each label is drawn in its zone's
 * color: red for label_tap_menu, cyan for label_tap_next, green for label_tap_pref. All geometry
 * is worked out again on every onDraw from the canvas size and the window's top offset, and a
 * hintType matching no branch draws nothing.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.lorlelin.mokkouyou.android.aozora.R;

public final class PagingHintView extends View {
    final PagingConfirmActivity activity;
    private int hintType;
    private Activity host;

    public PagingHintView(final PagingConfirmActivity activity,
            final Context context, final int hintType) {
        // The context must be an Activity: the constructor casts it and onDraw uses it for the
        // window frame and the label strings, so any other Context throws ClassCastException at
        // construction.
        super(context);
        this.activity = activity;
        this.hintType = hintType;
        // Paging hint CANVAS
        host = (Activity) context;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Activity host = this.host;

        final Rect frame = new Rect();
        host.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(frame);

        // The height is the canvas height minus the visible frame's top offset; for example, a
        // canvas 1920 high with top 60 gives 1860, and every zone is laid out in that height
        // starting at y = 0.
        final int top = frame.top;
        final int height = canvas.getHeight() - top;

        final int width = canvas.getWidth();
        // When hintType equals 2131034167, one red line spans the middle third of the width at
        // half height (from 360 to 720 for a width of 1080), and the flick-length label is
        // centered just above it.
        if (hintType == 2131034167) {
            // 左、右端が中間の1/3であるか判定するための線を描画
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            canvas.drawLine(width / 3, height / 2,
                    width * 2 / 3, height / 2, paint);

            final Paint paintT = new Paint();
            paintT.setAntiAlias(true);
            paintT.setColor(Color.RED);
            paintT.setStyle(Paint.Style.FILL_AND_STROKE);
            // Text size is the Paint default times 1.5, or 10 if the default is zero or less;
            // every branch repeats this rule so that all labels match.
            float fontSize = paintT.getTextSize();
            if (fontSize <= 0f) {
                fontSize = 10f;
            } else {
                fontSize = fontSize * 1.5f;
            }
            paintT.setTextSize(fontSize);
            final String label = host.getText(R.string.label_flick_length)
                    .toString();
            final float textLength = paintT.measureText(label);
            // x centers the label on width / 2; y = height / 2 - 10 puts its baseline 10 px above
            // the guide line.
            canvas.drawText(label,
                    width / 2 - textLength / 2, height / 2 - 10,
                    paintT);
        } else if (hintType == 2131034165) {

            // 上下3分割分
            final Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setColor(Color.RED);
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth(4);

            final Paint p1 = new Paint();
            p1.setAntiAlias(true);
            p1.setColor(Color.CYAN);
            p1.setStyle(Paint.Style.STROKE);
            p1.setStrokeWidth(4);

            final Paint p2 = new Paint();
            p2.setAntiAlias(true);
            p2.setColor(Color.GREEN);
            p2.setStyle(Paint.Style.STROKE);
            p2.setStrokeWidth(4);

            // Each rectangle is inset 2 px from its borders so neighboring outlines stay apart;
            // with width 1080 and height 1860 the top band is 2..1078 by 2..618, the left column
            // 2..358 by 622..1858 and the right 722..1078 by 622..1858.
            canvas.drawRect(2, 2, width - 2, height / 3 - 2, p0);
            canvas.drawRect(2, height / 3 + 2,
                    width / 3 - 2, height - 2, p1);
            canvas.drawRect(width * 2 / 3 + 2, height / 3 + 2,
                    width - 2, height - 2, p2);

            final Paint p0T = new Paint();
            p0T.setAntiAlias(true);
            p0T.setColor(Color.RED);
            p0T.setStyle(Paint.Style.FILL_AND_STROKE);
            float fontSize = p0T.getTextSize();
            if (fontSize <= 0f) {
                fontSize = 10f;
            } else {
                fontSize = fontSize * 1.5f;
            }
            p0T.setTextSize(fontSize);
            final String mStr = host.getText(R.string.label_tap_menu)
                    .toString();
            final float textLength = p0T.measureText(mStr);
            // Since ascent is negative, subtracting half of ascent plus descent lowers the
            // baseline so that the text's middle sits at height / 6, the center of the top band.
            canvas.drawText(mStr,
                    width / 2 - textLength / 2,
                    height / 6 - (p0T.ascent() + p0T.descent()) / 2,
                    p0T);

            final Paint p1T = new Paint();
            p1T.setAntiAlias(true);
            p1T.setColor(Color.CYAN);
            p1T.setStyle(Paint.Style.FILL_AND_STROKE);
            final String nStr = host.getText(R.string.label_tap_next)
                    .toString();
            p1T.setTextSize(fontSize);
            // The next label is left-aligned at x = 10 with its baseline at half height inside the
            // left column.
            canvas.drawText(nStr,
                    10,
                    height / 2,
                    p1T);

            final Paint p2T = new Paint();
            p2T.setAntiAlias(true);
            p2T.setColor(Color.GREEN);
            p2T.setStyle(Paint.Style.FILL_AND_STROKE);
            p2T.setTextSize(fontSize);
            final String pStr = host.getText(R.string.label_tap_pref)
                    .toString();
            // The pref label ends 10 px from the right edge; height / 6 * 5 divides before
            // multiplying in integers, so a height of 1860 gives 310 * 5 = 1550.
            canvas.drawText(pStr,
                    width - p2T.measureText(pStr) - 10,
                    height / 6 * 5,
                    p2T);
        } else if (hintType == 2131034166) {
            // 上下タップ分
            final Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setColor(Color.RED);
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth(4);

            final Paint p1 = new Paint();
            p1.setAntiAlias(true);
            p1.setColor(Color.CYAN);
            p1.setStyle(Paint.Style.STROKE);
            p1.setStrokeWidth(4);

            final Paint p2 = new Paint();
            p2.setAntiAlias(true);
            p2.setColor(Color.GREEN);
            p2.setStyle(Paint.Style.STROKE);
            p2.setStrokeWidth(4);

            canvas.drawRect(2, 2, width - 2, height / 3 - 2, p0);
            // With width 1080 the left half spans 2..538 and the right half 542..1078, leaving no
            // unoutlined middle; the labels are placed as in the three-column tap layout.
            canvas.drawRect(2, height / 3 + 2,
                    width / 2 - 2, height - 2, p1);
            canvas.drawRect(width / 2 + 2, height / 3 + 2,
                    width - 2, height - 2, p2);

            final Paint p0T = new Paint();
            p0T.setAntiAlias(true);
            p0T.setColor(Color.RED);
            p0T.setStyle(Paint.Style.FILL_AND_STROKE);
            float fontSize = p0T.getTextSize();
            if (fontSize <= 0f) {
                fontSize = 10f;
            } else {
                fontSize = fontSize * 1.5f;
            }
            p0T.setTextSize(fontSize);
            final String mStr = host.getText(R.string.label_tap_menu)
                    .toString();
            final float textLength = p0T.measureText(mStr);
            canvas.drawText(mStr,
                    width / 2 - textLength / 2,
                    height / 6 - (p0T.ascent() + p0T.descent()) / 2,
                    p0T);

            final Paint p1T = new Paint();
            p1T.setAntiAlias(true);
            p1T.setColor(Color.CYAN);
            p1T.setStyle(Paint.Style.FILL_AND_STROKE);
            final String nStr = host.getText(R.string.label_tap_next)
                    .toString();
            p1T.setTextSize(fontSize);
            canvas.drawText(nStr,
                    10,
                    height / 2,
                    p1T);

            final Paint p2T = new Paint();
            p2T.setAntiAlias(true);
            p2T.setColor(Color.GREEN);
            p2T.setStyle(Paint.Style.FILL_AND_STROKE);
            p2T.setTextSize(fontSize);
            final String pStr = host.getText(R.string.label_tap_pref)
                    .toString();
            canvas.drawText(pStr,
                    width - p2T.measureText(pStr) - 10,
                    height / 6 * 5,
                    p2T);
        } else if (hintType == 11) {
            // 左右3列に分割
            final Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setColor(Color.RED);
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth(4);

            final Paint p1 = new Paint();
            p1.setAntiAlias(true);
            p1.setColor(Color.CYAN);
            p1.setStyle(Paint.Style.STROKE);
            p1.setStrokeWidth(4);

            final Paint p2 = new Paint();
            p2.setAntiAlias(true);
            p2.setColor(Color.GREEN);
            p2.setStyle(Paint.Style.STROKE);
            p2.setStrokeWidth(4);

            // Float division keeps the thirds exact when the width is not a multiple of 3; a width
            // of 1000 gives borders at about 333.3 and 666.7.
            final float wq0 = width / 3f;
            final float wq2 = wq0 * 2;

            canvas.drawRect(2, 2, wq0 - 2,
                    height - 2, p1);
            canvas.drawRect(wq0 + 2, 2,
                    wq2 - 2, height - 2, p0);
            canvas.drawRect(wq2 + 2, 2, width - 2,
                    height - 2, p2);

            final Paint p0T = new Paint();
            p0T.setAntiAlias(true);
            p0T.setColor(Color.RED);
            p0T.setStyle(Paint.Style.FILL_AND_STROKE);
            float fontSize = p0T.getTextSize();
            if (fontSize <= 0f) {
                fontSize = 10f;
            } else {
                fontSize = fontSize * 1.5f;
            }
            // fm is measured before setTextSize, so it uses the default-size metrics; ascent plus
            // descent is negative, so adding fm moves each following baseline up by that amount.
            final float fm = p0T.ascent() + p0T.descent();
            p0T.setTextSize(fontSize);
            final String mStr = host.getText(R.string.label_tap_menu)
                    .toString();
            final float textLength = p0T.measureText(mStr);

            final float mStrX = width / 2 - textLength / 2;
            // The menu label uses the scaled metrics and is centered on height / 6 horizontally at
            // the middle, as in the tap layouts.
            final float mStrY = height / 6 - (p0T.ascent() + p0T.descent()) / 2;

            canvas.drawText(mStr,
                    mStrX, mStrY, p0T);

            final Paint p1T = new Paint();
            p1T.setAntiAlias(true);
            p1T.setColor(Color.CYAN);
            p1T.setStyle(Paint.Style.FILL_AND_STROKE);
            final String nStr = host.getText(R.string.label_tap_next)
                    .toString();
            final float nStrX = 2;
            // The next label starts 2 px from the left edge with its baseline |fm| above the menu
            // label's baseline, and the pref label is right-aligned 10 px from the right edge, a
            // further |fm| higher.
            final float nStrY = mStrY + fm;
            p1T.setTextSize(fontSize);
            canvas.drawText(nStr,
                    nStrX,
                    nStrY,
                    p1T);

            final Paint p2T = new Paint();
            p2T.setAntiAlias(true);
            p2T.setColor(Color.GREEN);
            p2T.setStyle(Paint.Style.FILL_AND_STROKE);
            p2T.setTextSize(fontSize);
            final String pStr = host.getText(R.string.label_tap_pref)
                    .toString();
            canvas.drawText(pStr,
                    width - p2T.measureText(pStr) - 10,
                    nStrY + fm,
                    p2T);

        } else if (hintType == 10) {
            // 下端からの斜線で分割
            final Paint p0 = new Paint();
            p0.setAntiAlias(true);
            p0.setColor(Color.RED);
            p0.setStyle(Paint.Style.STROKE);
            p0.setStrokeWidth(4);

            final Paint p1 = new Paint();
            p1.setAntiAlias(true);
            p1.setColor(Color.CYAN);
            p1.setStyle(Paint.Style.STROKE);
            p1.setStrokeWidth(4);

            final Paint p2 = new Paint();
            p2.setAntiAlias(true);
            p2.setColor(Color.GREEN);
            p2.setStyle(Paint.Style.STROKE);
            p2.setStrokeWidth(4);

            // width / 2 is integer division, so an odd width loses half a pixel before it is
            // multiplied by the float constants.
            final int w2 = width / 2;

            final float y0l = height - width / 2 * PagingConfirmActivity.TAN_60;

            canvas.drawLine(0f, height, w2, y0l, p1);
            canvas.drawLine(w2, y0l, width, height, p1);

            final float y0r = height - width / 2 * PagingConfirmActivity.TAN_30;

            canvas.drawLine(0, height, w2, y0r, p0);
            canvas.drawLine(w2, y0r, width, height, p0);

            // base
            canvas.drawLine(0f, height, width, height, p2);

            final Paint paintT = new Paint();
            paintT.setAntiAlias(true);
            paintT.setColor(Color.CYAN);
            paintT.setStyle(Paint.Style.FILL_AND_STROKE);
            float fontSize = paintT.getTextSize();
            if (fontSize <= 0f) {
                fontSize = 10f;
            } else {
                fontSize = fontSize * 1.5f;
            }
            paintT.setTextSize(fontSize);
            final String label = host.getText(R.string.label_tap_next)
                    .toString();

            // m is the full line height of the scaled text, descent minus ascent, and so is
            // positive.
            final float m = paintT.descent() - paintT.ascent();

            // If the cyan apex lies less than one line height below the top, or above the canvas,
            // the next label moves to the top-left with its baseline at m; otherwise it is
            // centered one line height above the apex.
            if (y0l < m) {
                canvas.drawText(label,
                        10, m, paintT);
            } else {
                final float textLength = paintT.measureText(label);
                canvas.drawText(label,
                        w2 - textLength / 2,
                        y0l - m, paintT);
            }

            final Paint pm = new Paint();
            pm.setAntiAlias(true);
            pm.setColor(Color.RED);
            pm.setStyle(Paint.Style.FILL_AND_STROKE);
            pm.setTextSize(fontSize);
            final String mStr = host.getText(R.string.label_tap_menu)
                    .toString();
            // The menu label is centered one line height above the red apex.
            canvas.drawText(mStr,
                    w2 - pm.measureText(mStr) / 2f,
                    y0r - m, pm);

            final Paint pp = new Paint();
            pp.setAntiAlias(true);
            pp.setColor(Color.GREEN);
            pp.setStyle(Paint.Style.FILL_AND_STROKE);
            pp.setTextSize(fontSize);
            final String pStr = host.getText(R.string.label_tap_pref)
                    .toString();
            // The pref label is centered horizontally with its baseline one line height above the
            // bottom edge.
            final float w = width / 2 - pp.measureText(pStr) / 2f;
            canvas.drawText(pStr,
                    w,
                    height - m,
                    pp);
        }
    }
}
