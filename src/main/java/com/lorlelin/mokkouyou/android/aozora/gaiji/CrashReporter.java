/*
 * Handles uncaught exceptions by writing a crash report file to external storage, then passes the
 * exception on to the handler that was the default when this object was built. It must therefore
 * be constructed before being installed as the default handler, or it would forward to itself. On
 * a later start, showReportDialog offers the saved report. The user can add a message, preview the
 * report, send it or discard it, and the listener classes delete the file and clear the shared
 * reporting flag.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  /**
   * The handler recorded at construction, which receives every exception after the report is
   * written.
   */
  private Thread.UncaughtExceptionHandler defaultHandler;
  private static Context appContext;
  static PackageInfo packageInfo;
  static String locale;
  static File reportFile = null;

  static boolean reporting = false;

  static {
    // When the storage directory is missing, reportFile stays null. Then no report is written and
    // no dialog is shown.
    File file = Environment.getExternalStorageDirectory();
    if (file != null) {
        if (file.exists()) {
            reportFile = new File(file, "aoisora_try_bugreport.txt");
        }
    }
  }

  /**
   * Stores the application context, package info and locale in static fields shared with the
   * report listeners and the send thread.
   */
  public CrashReporter(Activity activity) {
    appContext = activity.getApplicationContext();
    try {
      // Any failure is ignored. If getPackageInfo throws, the locale is not read either and both
      // fields keep their earlier values.
      packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
      locale = appContext.getResources().getConfiguration().locale.toString();
    } catch (Exception ignore) {
    }
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable error) {
    try {
      if (reportFile != null) {
        // For an OutOfMemoryError, the file is only created if absent and nothing is written to
        // it. showReportDialog recognises such a file by its length being under 10 bytes.
        if (error instanceof OutOfMemoryError) {
          reportFile.createNewFile();
        } else {
          // FileOutputStream overwrites the file, so only the latest crash is kept. The version
          // header has its own try so that a failure there still lets the stack trace be written.
          PrintWriter writer = new PrintWriter(new FileOutputStream(reportFile));
          try {
            writer.write(new StringBuilder("occured ver:").append(packageInfo.versionName).append(
                "\n").toString());
          } catch (Exception ignore) {
          }
          error.printStackTrace(writer);
          writer.flush();
          writer.close();
        }
      }
    } catch (IOException ignore) {
    }
    // Forwarding happens even after an IOException while writing, so the default handling still
    // runs.
    this.defaultHandler.uncaughtException(thread, error);
  }

  public static final void showReportDialog(Activity activity) {
      File file = reportFile;
      // The reporting flag keeps a second dialog from opening while one is showing.
      if (file != null && file.exists() && !reporting)  {
      // A file shorter than 10 bytes comes from the OutOfMemoryError path; the user gets a toast
      // and the file is removed without a dialog.
      if (file.length() < 10) {
        ToastHelper.makeText(activity, R.string.bugreport_toast_memory, Toast.LENGTH_LONG).show();
        deleteReportFile();
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.bugreport_title));

        // The same input is passed to the preview and post listeners, so both use the text the
        // user typed.
        final EditText messageInput = new EditText(activity);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(true);

        LinearLayout bugLayout = new LinearLayout(activity);
        bugLayout.setVerticalScrollBarEnabled(true);
        bugLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        bugLayout.setOrientation(LinearLayout.VERTICAL);
        TextView desc = new TextView(activity);
        desc.setText(activity.getText(R.string.bugreport_message));
        // The preview starts empty and hidden; ReportPreviewListener fills it on the first click.
        TextView preview = new TextView(activity);
        preview.setText("");
        preview.setVisibility(View.GONE);
        Button confirmButton = new Button(activity);
        confirmButton.setText(R.string.bugreport_confirm);
        confirmButton.setOnClickListener(new ReportPreviewListener(preview, messageInput));
        bugLayout.addView(desc); 
        bugLayout.addView(messageInput); 
        bugLayout.addView(confirmButton);
        bugLayout.addView(preview);
        scrollView.addView(bugLayout); 
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        builder.setView(scrollView);
        builder.setNegativeButton(activity.getText(R.string.bugreport_cancel),
            new ReportCancelListener());
        builder.setPositiveButton(activity.getText(R.string.bugreport_post), new ReportPostListener(
            messageInput));
        builder.setOnCancelListener(new ReportDismissListener());
        builder.show();
        // Set only after show; the cancel, dismiss and post listeners reset it.
        reporting = true;
      }
    }
  }

  /**
   * Joins the file's lines, adding "\r\n" after each one including the last. On any failure it
   * returns whatever was read so far, possibly an empty string.
   */
  static String readFile(File file) {
    FileReader reader = null;
    BufferedReader buf = null;
    StringBuilder builder = new StringBuilder();
    try {
      reader = new FileReader(file);
      buf = new BufferedReader(reader);
      String line;
      while ((line = buf.readLine()) != null) {
        builder.append(line).append("\r\n");
      }
    } catch (Exception ignore) {
    } finally {
      if (buf != null) {
        try {
          buf.close();
        } catch (IOException ignore) {
        }
      }
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ignore) {
        }
      }
    }
    return builder.toString();
  }

  /**
   * Expects reportFile to be non-null, which holds for callers reached through the dialog. If
   * deletion fails, the file is scheduled for deletion when the process exits.
   */
  static void deleteReportFile() {
    File file = reportFile;
    if ((file.exists()) && (!file.delete()))
      file.deleteOnExit();
  }
}
