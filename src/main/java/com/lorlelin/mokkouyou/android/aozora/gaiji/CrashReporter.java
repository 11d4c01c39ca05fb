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

/**
 * Writes an uncaught exception's stack trace to a file, then passes the exception to the previous
 * handler. showReportDialog later offers to send that file.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  private Thread.UncaughtExceptionHandler defaultHandler;
  private static Context appContext;
  static PackageInfo packageInfo;
  static String locale;
  static File reportFile = null;

  static boolean reporting = false;

  static {
    File file = Environment.getExternalStorageDirectory();
    if (file != null) {
        if (file.exists()) {
            reportFile = new File(file, "aoisora_try_bugreport.txt");
        }
    }
  }

  public CrashReporter(Activity activity) {
    appContext = activity.getApplicationContext();
    try {
      packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
      locale = appContext.getResources().getConfiguration().locale.toString();
    } catch (Exception ignore) {
    }
    // This must be read before this instance becomes the default handler, or it would delegate to
    // itself.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable error) {
    try {
      if (reportFile != null) {
        // On out-of-memory only an empty file is created, to avoid allocating. showReportDialog
        // reads a file under 10 bytes as this case.
        if (error instanceof OutOfMemoryError) {
          reportFile.createNewFile();
        } else {
          // Overwrites any earlier report, so only the latest crash is kept.
          PrintWriter writer = new PrintWriter(new FileOutputStream(reportFile));
          try {
            // If the constructor lookup left packageInfo null, the version line is skipped but the
            // trace is still written.
            writer.write(new StringBuilder("occured ver:").append(packageInfo.versionName).append(
                "\n").toString());
          } catch (Exception ignore2) {
          }
          error.printStackTrace(writer);
          writer.flush();
          writer.close();
        }
      }
    } catch (IOException ignore) {
    }
    // Always delegates, even after a write failure, so normal crash handling still happens.
    this.defaultHandler.uncaughtException(thread, error);
  }

  public static final void showReportDialog(Activity activity) {
      File f = reportFile;
      // The reporting flag stops a second dialog from opening while one is shown.
      if (f != null && f.exists() && !reporting)  {
      if (f.length() < 10) {
        ToastHelper.makeText(activity, R.string.bugreport_toast_memory, Toast.LENGTH_LONG).show();
        deleteReportFile();
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.bugreport_title));

        final EditText field = new EditText(activity);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(true);

        LinearLayout bugLayout = new LinearLayout(activity);
        bugLayout.setVerticalScrollBarEnabled(true);
        bugLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        bugLayout.setOrientation(LinearLayout.VERTICAL);
        TextView desc = new TextView(activity);
        desc.setText(activity.getText(R.string.bugreport_message));
        TextView preview = new TextView(activity);
        preview.setText("");
        preview.setVisibility(View.GONE);
        Button confirmButton = new Button(activity);
        confirmButton.setText(R.string.bugreport_confirm);
        confirmButton.setOnClickListener(new ReportPreviewListener(preview, field));
        bugLayout.addView(desc); 
        bugLayout.addView(field); 
        bugLayout.addView(confirmButton);
        bugLayout.addView(preview);
        scrollView.addView(bugLayout); 
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        builder.setView(scrollView);
        builder.setNegativeButton(activity.getText(R.string.bugreport_cancel),
            new ReportCancelListener());
        builder.setPositiveButton(activity.getText(R.string.bugreport_post), new ReportPostListener(
            field));
        builder.setOnCancelListener(new ReportDismissListener());
        builder.show();
        // The cancel, post and dismiss listeners clear this flag again.
        reporting = true;
      }
    }
  }

  static String readFile(File file) {
    FileReader r = null;
    BufferedReader buf = null;
    StringBuilder builder = new StringBuilder();
    try {
      r = new FileReader(file);
      buf = new BufferedReader(r);
      String str;
      while ((str = buf.readLine()) != null) {
        // Lines are rejoined with CRLF whatever the file's own line endings were.
        builder.append(str).append("\r\n");
      }
    } catch (Exception ignore3) {
    } finally {
      if (buf != null) {
        try {
          buf.close();
        } catch (IOException ignore) {
        }
      }
      if (r != null) {
        try {
          r.close();
        } catch (IOException ignore1) {
        }
      }
    }
    return builder.toString();
  }

  static void deleteReportFile() {
    File k = reportFile;
    // If deletion fails, the file is removed when the VM exits instead.
    if ((k.exists()) && (!k.delete()))
      k.deleteOnExit();
  }
}
