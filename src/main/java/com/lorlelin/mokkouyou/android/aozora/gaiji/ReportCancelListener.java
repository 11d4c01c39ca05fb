/*
 * Negative button of the crash report dialog: deletes the report file, closes the dialog and
 * clears the reporting flag.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.DialogInterface;

final class ReportCancelListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    CrashReporter.deleteReportFile();
    dialog.dismiss();
    CrashReporter.reporting = false;
  }
}
