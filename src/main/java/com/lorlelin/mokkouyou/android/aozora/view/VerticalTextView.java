/*
 * Reader view built on BookReaderView. It handles keys and taps itself only while reverseDirection
 * is set and passes them to the superclass otherwise. computeLayout derives line, ruby and margin
 * sizes from paint metrics. charAtPoint maps a touch point back to a character of the current
 * page. drawColumn draws each PageLine as a row of characters with ruby above and a search
 * highlight. Pages are drawn either straight to the surface or into a bitmap for the page effect.
 * Either way scrollDelta counts the sides drawn, and the effects use it to move pageIndex.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 縦書きリーダーのView.
 *
 */
public final class VerticalTextView extends BookReaderView {
  public VerticalTextView(final Context context, final String filePath,
      final String cachePath, final int screenWidth, final int screenHeight,
      final int screenDensity, final String encoding,
      final boolean useEncodingDetect) {
    super(context, filePath, cachePath, screenWidth, screenHeight,
        screenDensity, encoding, useEncodingDetect);
    // The default direction is replaced later by the "reverseAtHorizontal" preference in
    // loadPreferences.
    autoPageTask = new AutoPageTask(this);
    reverseDirection = true;
  }


  public VerticalTextView(final Context context, final File file,
      final int screenWidth, final int screenHeight,
      final int screenDensity, final String encoding, final boolean isStored) {
    super(context, file, screenWidth, screenHeight,
        screenDensity, encoding, isStored);
    autoPageTask = new AutoPageTask(this);
    reverseDirection = true;

  }


  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    // lastActionTime is reset to 0 on every key release handled here.
    if (reverseDirection) {
      lastActionTime = 0;

      // While auto play is running, any key release only clears autoPlaying and turns no page;
      // AutoPageTask then stops at its next run.
      if (autoPlaying) {
        autoPlaying = false;
      } else {
        if (keyCode == prevKeyCode) {
          previousPage();
        } else if (keyCode == nextKeyCode) {
          nextPage();
        } else if (keyCode == menuKeyCode) {// メニュー表示
          toggleMenu();
        } else {
          return super.onKeyUp(keyCode, event);
        }
        return true;
      }

    } else {
      return super.onKeyUp(keyCode, event);
    }
    return true;
  }


  /**
   * Touches go to the gesture detector first, then to handleTouchEvent when that handler is on.
   * Only after both do the tap modes below apply.
   */
  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    // ジェスチャーを認識させる。
    if (gestureDetector.onTouchEvent(event)) {
      // ジェスチャーとして処理された場合はここで終了する。
      return true;
    }

    if (touchHandlerEnabled) {
      return handleTouchEvent(event);
    }
    if (!reverseDirection) {
      return super.onTouchEvent(event);
    }

    // Any finger lift during auto play stops it and does nothing else.
    if (autoPlaying && event.getAction() == MotionEvent.ACTION_UP) {
      // 自動再生を終了する。
      autoPlaying = false;
      return true;
    } else if (tapMode == 2131034165) {
      // 下部の左右辺でページ移動し、上部でメニュー表示する。
      if (event.getAction() == MotionEvent.ACTION_UP) {
        final float x = event.getX();
        final float y = event.getY();

        // For a 1200 px tall view, lifts above 400 px toggle the menu. Lifts below 800 px turn
        // pages from the outer thirds. The middle band and the centre of the bottom band do
        // nothing but still consume the event.
        if (y < viewHeight / 3) {
          toggleMenu();
        } else if (y > viewHeight * 2 / 3) {
          if (x > viewWidth * 2 / 3) {
            nextPage();
          } else if (x < viewWidth / 3) {
            previousPage();
          }
        }
        return true;
      }

    } else if (tapMode == 2131034166) {
      // 左右辺でページ移動し、上部でメニュー表示する。
      if (event.getAction() == MotionEvent.ACTION_UP) {
        final float x = event.getX();
        final float y = event.getY();

        // Above the top third the menu toggles. Below it, the right half goes forward and the left
        // half goes back.
        if (y < viewHeight / 3) {
          toggleMenu();
        } else if (x > viewWidth / 2) {
          nextPage();
        } else {
          previousPage();
        }
        return true;
      }

    } else if (tapMode == 2131034167) {
      // フリックでページ移動、上方向へのスワイプでメニュー表示する。

      if (event.getAction() == MotionEvent.ACTION_UP) {
        // The distances come from the position stored on ACTION_DOWN below. A flick counts only if
        // its horizontal move is larger than its vertical move and larger than swipeThreshold. A
        // leftward flick (dx < 0) goes to the next page.
        final float dx = event.getX() - touchDownX;
        final float dy = event.getY() - touchDownY;
        final float absDx = Math.abs(dx);
        final float absDy = Math.abs(dy);

        if (absDx > absDy && absDx > swipeThreshold) {
          // 左右方向フリック
          if (dx < 0) {
            nextPage();
          } else {
            previousPage();
          }
          return true;
        } else if (dy < 0 && absDy > swipeThreshold) {
          // 上方向にスワイプ
          toggleMenu();
          return true;
        }
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
        touchDownX = event.getX();
        touchDownY = event.getY();
        return true;
      }

    } else if (tapMode == 11) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // 画面３等分でページ移動とメニュー表示。
        final float x = event.getX();
        // div3 comes from integer division: width 720 gives 240, so x > 480 goes forward, x in
        // 240..480 toggles the menu and the rest goes back.
        final float div3 = viewWidth / 3;
        if (x > div3 * 2) {
          nextPage();
        } else if (x > div3) {
          toggleMenu();
        } else {
          previousPage();
        }
        return true;
      }
    } else {
      // Unknown tap modes go to the superclass. In the known modes, actions other than those
      // handled fall through and are consumed at the end.
      return super.onTouchEvent(event);
    }

    return true;
  }

  /**
   * レイアウトの各寸法を計算する。
   */
  @Override
  protected void computeLayout() {
    // Line and ruby heights are the floored ascent-to-descent spans of their paints.
    final int lh = (int) Math.floor(textPaint.descent() - textPaint.ascent());
    lineHeight = lh;
    final int rh = (int) Math.floor(rubyPaint.descent() - rubyPaint.ascent());
    rubyHeight = rh;
    // A fontScalePercent of 20 multiplies both character widths by 1.2.
    charWidth = charWidth * (1 + fontScalePercent / 100f);
    rubyCharWidth = rubyCharWidth * (1 + fontScalePercent / 100f);

    if (useRubySpace) {
      topMargin = rubyHeight;
    } else {
      topMargin = 0;
    }

    // Rows are spaced by line height plus ruby height plus gap. For 1200 px and a pitch of 70 this
    // gives 17 rows, and topMargin is recentred to (1200 - 1190) / 2 = 5.
    final float cp = lh + rh + columnGap;
    columnPitch = cp;
    linesPerColumn = (int) ((viewHeight - topMargin * 2) / cp);
    topMargin = (viewHeight - cp * linesPerColumn) / 2;

    // One character width is reserved besides the margins. For pageSplit 720, leftMargin 0 and
    // charWidth 30, this gives 23 columns and a recentred leftMargin of 15.
    columnsPerPage = (int) ((pageSplit - leftMargin * 2 - charWidth) / charWidth);
    leftMargin = (pageSplit - columnsPerPage * charWidth) / 2;
    layoutWidth = pageSplit;

    if (centerRuby) {
      // Centring puts a narrower ruby character in the middle of the base character's width.
      rubyOffset = (charWidth - rubyCharWidth) / 2;
    } else {
      rubyOffset = 0;
    }

    // 詰め組のオフセット量を0にする。
    final float noOffset = 0f;
    offset1 = noOffset;
    offset2 = noOffset;
    offset3 = noOffset;
    offset4 = noOffset;
    offset5 = noOffset;
    offset6 = noOffset;

    rubyShift = lh - charWidth;
  }

  /**
   * 設定情報を読み込む。
   *
   * @param prefs
   *          設定情報
   */
  @Override
  protected void loadPreferences(final SharedPreferences prefs) {
    super.loadPreferences(prefs);
    // The direction is read after the superclass has chosen the effect and defaults to true.
    reverseDirection = prefs.getBoolean("reverseAtHorizontal", true);
  }

  @Override
  protected String charAtPoint(final float x, final float y) {
    // Returns "" left of the text or on entries with hasPath. Returns null off the text, on a
    // hidden side or on any exception. Because the cast truncates toward zero, dx between
    // -charWidth and 0 still maps to character 0.
    try {
      float dx = x - leftMargin;
      final float dy = y - (topMargin + lineHeight + rubyHeight - columnPitch);

      int page = pageIndex;
      if (twoPageMode) {
        // On the right side dx is measured from the split. The page index moves to the next page
        // only when the left side also shows a page.
        if (x > pageSplit) {
          if (!showSecondPage) {
            return null;
          }
          dx -= pageSplit;
          if (showFirstPage) {
            page++;
          }
        } else if (!showFirstPage) {
          return null;
        }
      }
      final int lineNo = (int) (dy / columnPitch);
      final int charNo = (int) (dx / charWidth);

      if (charNo < 0) {
        return "";
      }

      // An index out of range or a non-BookPage entry throws, and the catch turns that into null.
      final BookPage entry = (BookPage) pages.get(page);
      if (entry.hasPath()) {
        return "";
      } else {
        final ArrayList<PageLine> lineList = entry.lines;
        if (lineList == null || lineNo >= linesPerColumn) {
          return null;
        } else {
          if (lineNo >= lineList.size()) {
            return null;
          } else {
            final String target = lineList.get(lineNo).text;
            if (charNo >= target.length()) {
              return null;
            } else {
              final char c = target.charAt(charNo);
              return c + "";
            }
          }
        }
      }
    } catch (final Exception e) {
    }
    return null;
  }

  @Override
  protected void drawColumn(final Canvas canvas, final BookPage entry,
      final float columnLeft) {
    float charLeft;
    // charTop is the text baseline below the ruby band, and rubyTop is the ruby baseline above it;
    // both step down one pitch per row.
    float charTop = topMargin + lineHeight + rubyHeight;
    float rubyLeft;
    float rubyTop = topMargin + rubyHeight;

    final ArrayList<PageLine> lineList = entry.lines;
    // The highlight needs a non-empty searchText and is drawn only at row searchLine, character
    // searchChar.
    final boolean highLight = ((searchText != null) && (searchText.length() > 0));

    final int len = lineList.size();
    for (int i = 0; i < len; i++) {
      final PageLine line = lineList.get(i);
      final Paint tp;
      final Paint rp;
      if (line instanceof BoldPageLine) {
        tp = readerTextPaint;
        rp = readerRubyPaint;
      } else {
        tp = textPaint;
        rp = rubyPaint;
      }
      final String text = line.text;
      final HashMap<Integer, String> annotation = line.annotations;
      final int textLen = line.text.length();
      // Characters advance by charPitch(line), while the highlight box is always charWidth wide.
      final float cw = charPitch(line);

      charLeft = columnLeft + leftMargin;
      rubyLeft = 0;

      for (int j = 0; j < textLen; j++) {
        final String chr = String.valueOf(text.charAt(j));
        String ruby = null;
        if (annotation != null) {
          ruby = annotation.get(Integer.valueOf(j));
        }

        canvas.drawText(chr, charLeft, charTop, tp);
        if (highLight && i == searchLine && j == searchChar) {
          DebugLog.log();
          canvas.drawRect(new RectF(charLeft, charTop - lineHeight,
              charLeft + charWidth, charTop), highlightPaint);
        }

        if (ruby != null) {
          final int rubyLen = ruby.length();
          // With alignRuby, a ruby starts after the previous ruby when that one ran past this
          // character, so the two do not overlap. Otherwise it starts at the character.
          if (charLeft < rubyLeft && alignRuby) {
          } else {
            rubyLeft = charLeft;
          }

          for (int b = 0; b < rubyLen; b++) {
            final String rubyChar = String.valueOf(ruby.charAt(b));
            canvas.drawText(rubyChar, rubyLeft, rubyTop, rp);
            rubyLeft = rubyLeft + rubyCharWidth;
          }
        }
        charLeft += cw;
      }
      charTop += columnPitch;
      rubyTop += columnPitch;
    }
  }

  /**
   * ページを表示する。
   */
  @Override
  protected void drawPage() {
    // scrollDelta is rebuilt as the number of sides drawn: 2 with both sides shown, and 1 with a
    // single page or one hidden side. createPageBitmap counts the same way in the effect branch.
    scrollDelta = 0;
    final Canvas canvas = getHolder().lockCanvas();
    if (!pagingEffectEnabled) {
      drawBackground(canvas);

      if (twoPageMode) {
        boolean pad = false;

        // When the first side is hidden, the second side is drawn at pageSplit with its pad
        // argument true.
        if (showFirstPage) {
          drawPageSide(0, true, canvas);
          scrollDelta++;
        } else {
          pad = true;
        }

        if (showSecondPage) {
          drawPageSide(pageSplit, pad, canvas);
          scrollDelta++;
        }
      } else {
        drawPageSide(0, true, canvas);
        scrollDelta++;
      }
    } else {
      // ページめくりアニメーションを実行する。

      if (backBitmap != null) {
        // The previous background is recycled before it is replaced. The new image is drawn scaled
        // into pageRect and is kept as the outgoing page for the next effect.
        backBitmap.recycle();
      }

      backBitmap = createPageBitmap();

      canvas.drawBitmap(backBitmap, null, pageRect, null);
    }
    getHolder().unlockCanvasAndPost(canvas);
  }

  /**
   * ビットマップを構築する。
   *
   * @return 描画されたビットマップ
   */
  @Override
  protected Bitmap createPageBitmap() {
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    // Two imageQuality values select the 16-bit RGB_565 format without alpha; any other value
    // keeps ARGB_8888.
    if (imageQuality == 2131099728 || imageQuality == 2131034176) {
      config = Bitmap.Config.RGB_565;
    }
    // Each call allocates a new full-size bitmap; drawPage recycles the one it replaces.
    final Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, config);
    final Canvas canvas = new Canvas(bmp);
    drawBackground(canvas);
    if (twoPageMode) {
      boolean pad = false;

      if (showFirstPage) {
        drawPageSide(0, true, canvas);
        scrollDelta++;
      } else {
        pad = true;
      }

      if (showSecondPage) {
        drawPageSide(pageSplit, pad, canvas);
        scrollDelta++;
      }
    } else {
      drawPageSide(0, true, canvas);
      scrollDelta++;
    }
    return bmp;
  }

  @Override
  protected boolean isVerticalText() {
    return true;
  }

}
