/*
 * Positive button of the crash report dialog: starts a background thread that sends the report
 * with the typed message, closes the dialog and clears the reporting flag.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.DialogInterface;
import android.widget.EditText;

final class ReportPostListener implements DialogInterface.OnClickListener {
  private final EditText messageInput;

  ReportPostListener(EditText messageInput) {
    this.messageInput = messageInput;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The message is read here as a string, so the thread never touches the view; the thread
    // deletes the file itself after reading it.
    new ReportSendThread(this.messageInput.getText().toString()).start();
    dialog.dismiss();
    CrashReporter.reporting = false;
  }
}
