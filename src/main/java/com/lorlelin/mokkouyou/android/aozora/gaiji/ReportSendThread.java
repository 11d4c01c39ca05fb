/*
 * Background thread that reads the crash report, deletes the file and posts a UTF-8 URL-encoded
 * form to a fixed address. The form carries the device, model, SDK, app version, crash text, app
 * tag, locale and the user's message. The file is deleted before the request, so a failed upload
 * is never retried, and IOExceptions from the request are ignored.
 */
package com.lorlelin.mokkouyou.android.aozora.gaiji;

import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class ReportSendThread extends Thread {
  String message;

  ReportSendThread(String message) {
    this.message = message;
  }

  @Override
  public final void run() {
    // The file must be read before deleteReportFile runs on the next line.
    String bug = CrashReporter.readFile(CrashReporter.reportFile);
    CrashReporter.deleteReportFile();
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("dev", Build.DEVICE));
    params.add(new BasicNameValuePair("mod", Build.MODEL));
    params.add(new BasicNameValuePair("sdk", Build.VERSION.SDK));
    params.add(new BasicNameValuePair("ver", CrashReporter.packageInfo.versionName));
    params.add(new BasicNameValuePair("bug", bug));
    params.add(new BasicNameValuePair("app", "aoisora_try"));
    params.add(new BasicNameValuePair("loc", CrashReporter.locale));
    // Same limit as the preview: 500 or more characters are cut to the first 490.
    String sentMessage = this.message;
    if (sentMessage != null && sentMessage.length() >= 500) {
      sentMessage = sentMessage.substring(0, 490);
    }
    params.add(new BasicNameValuePair("message", sentMessage));
    try {
      HttpPost post = new HttpPost("http://crashreport.example/report/accept");
      UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
      post.setEntity(entity);
      HttpClient client = new DefaultHttpClient();
      HttpParams httpParams = client.getParams();
      // A 10000 ms limit applies to both connecting and reading. A timeout ends in an IOException
      // that is swallowed below.
      int timeout = 10000;
      HttpConnectionParams.setSoTimeout(httpParams, timeout);
      HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
      client.execute(post);
      // The response is never read; abort releases the request's connection.
      post.abort();
    } catch (IOException ignore) {
    }
  }
}
