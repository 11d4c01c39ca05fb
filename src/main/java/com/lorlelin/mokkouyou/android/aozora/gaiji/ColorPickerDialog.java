/*
 * Dialog that stacks a color picker view above an apply button, builds both in onCreate, and
 * reports the chosen color through its listener when the button is clicked. The button and its
 * base label text are kept in static fields so the picker view can rewrite the label with the
 * current r, g, b values each time it draws. Those statics hold the button of whichever dialog ran
 * onCreate last.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorlelin.mokkouyou.android.aozora.R;

public final class ColorPickerDialog extends Dialog {
  private int color;
  ColorPickerView colorView;
  OnColorChangedListener listener;
  static String buttonText;
  static Button button;

  public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
    super(context);
    this.listener = listener;
    this.color = initialColor;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Context context = getContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    this.colorView = new ColorPickerView(context, this.color);
    layout.addView(colorView);

    button = new Button(context);
    button.setWidth(100);
    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    button.setText(R.string.btn_color_picker);
    // The untouched label is saved so the picker view can append channel values to it on every
    // redraw without repeating earlier values.
    buttonText = button.getText().toString();
    button.setOnClickListener(new ApplyColorListener(this));
    layout.addView(button);

    setContentView(layout);
    setTitle(R.string.title_color_picker);
  }

  /**
   * Before onCreate has run there is no view yet, so the color is only stored here and later
   * passed to the view's constructor.
   */
  public final void setColor(int color) {
    this.color = color;
    if (colorView != null) {
      colorView.setColor(color);
    }
  }
}
