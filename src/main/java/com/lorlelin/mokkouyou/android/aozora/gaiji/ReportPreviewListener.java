/*
 * Toggles a preview of the report the send thread would post. On the first show it builds the text
 * from device fields, the report file, the stored version and locale, and the typed message. Later
 * clicks only switch the preview between visible and gone.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

final class ReportPreviewListener implements View.OnClickListener {
  private final TextView previewView;
  private final EditText messageInput;

  ReportPreviewListener(TextView previewView, EditText messageInput) {
      this.previewView = previewView;
      this.messageInput = messageInput;
  }

  @Override
  public final void onClick(View view) {
    if (previewView.getVisibility() == View.GONE) {
      // The text is built only once, so edits to the message after the first preview are not
      // shown.
      if (this.previewView.getText().toString().length() == 0) {
        String bug = CrashReporter.readFile(CrashReporter.reportFile);

        StringBuilder body = new StringBuilder();
        body.append("dev:").append(Build.DEVICE).append("\n");
        body.append("mod:").append(Build.MODEL).append("\n");
        body.append("sdk:").append(Build.VERSION.SDK).append("\n");
        body.append("ver:").append(CrashReporter.packageInfo.versionName).append("\n");
        body.append("app:aoisora_try").append("\n");
        body.append("loc:").append(CrashReporter.locale).append("\n");
        body.append("bug:").append(bug).append("\n");

        String message = this.messageInput.getText().toString();
        // A message of 500 or more characters is cut to its first 490, matching ReportSendThread.
        // For example, 600 characters become 490, while 499 stay as they are.
        if (message != null && message.length() >= 500) {
          message = message.substring(0, 490);
        }
        body.append("message:").append(message).append("\n");
        String report = body.toString();

        this.previewView.setText(report);
      }
      this.previewView.setVisibility(View.VISIBLE);
    } else {
      this.previewView.setVisibility(View.GONE);
    }
  }
}
