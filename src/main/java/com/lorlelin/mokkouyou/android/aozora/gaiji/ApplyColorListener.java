/*
 * Click handler for the color dialog's button that hands the picker view's current color to the
 * dialog's listener, then closes the dialog.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.view.View;

final class ApplyColorListener implements View.OnClickListener {
  final ColorPickerDialog dialog;

  ApplyColorListener(ColorPickerDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.listener.onColorChanged(this.dialog.colorView.getColor());
    this.dialog.dismiss();
  }
}
