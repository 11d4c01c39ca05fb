/*
 * Runs when the report dialog is cancelled without a button: deletes the report file and clears
 * the reporting flag.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.content.DialogInterface;

final class ReportDismissListener implements DialogInterface.OnCancelListener {
  @Override
  public final void onCancel(DialogInterface dialog) {
    CrashReporter.deleteReportFile();
    CrashReporter.reporting = false;
  }
}
