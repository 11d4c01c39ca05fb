/*
 * Checks online for a newer app version off the UI thread. The constructor creates a progress
 * dialog that onPreExecute shows. doInBackground reads the first line of a fixed web file, and
 * onPostExecute dismisses the dialog and compares that line with the installed version code. A
 * match gives a toast, a difference opens a dialog with market and info-site buttons, and an empty
 * result gives a failure toast.
 */
package com.lorlelin.mokkouyou.android.aozora.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lorlelin.mokkouyou.android.aozora.R;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;
import com.lorlelin.mokkouyou.android.aozora.gaiji.DialogUtil;
import com.lorlelin.mokkouyou.android.aozora.gaiji.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

final class VersionCheckTask extends AsyncTask {
    /**
     * Owns the progressDialog and versionDialog fields, and is the activity that the dialog
     * buttons start other apps from.
     */
    final SettingMainActivity mainActivity;
    SettingActivity settingActivity;
    int version;
    protected String defaultError = "import fail.";

    @Override
    protected final Object doInBackground(Object... params) {
        return fetchVersion();
    }

    @Override
    protected final void onPostExecute(Object result) {
        String latest = (String) result;

        mainActivity.progressDialog = DialogUtil.dismissProgressDialog(mainActivity.progressDialog);

        // fetchVersion returns an empty string after an exception, and readLine gives null for an
        // empty file, so both count as a failed fetch.
        if (latest == null || latest.length() == 0) {
            ToastHelper.makeText(settingActivity, "通信失敗", Toast.LENGTH_SHORT).show();
        } else if (("" + version).equals(latest)) {
            ToastHelper.makeText(settingActivity, R.string.dialog_message_current, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(settingActivity);
            dialogBuilder.setTitle(R.string.dialog_title_ver);
            dialogBuilder.setMessage(R.string.dialog_message_ver);
            dialogBuilder.setPositiveButton(R.string.dialog_btn_ver_market, new OpenMarketDialogListener(this));
            dialogBuilder.setNeutralButton(R.string.dialog_btn_ver_site, new OpenInfoSiteDialogListener(this));
            mainActivity.versionDialog = dialogBuilder.show();
        }
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        // Only the first value becomes the message, and only while the dialog is showing.
        String[] progress = (String[]) values;
        if (mainActivity.progressDialog != null && mainActivity.progressDialog.isShowing()) {
            mainActivity.progressDialog.setMessage(progress[0]);
        }
    }

    public VersionCheckTask(SettingMainActivity activity, SettingActivity context, int version) {
        this.mainActivity = activity;
        this.settingActivity = context;
        this.version = version;
        // The dialog is created here but shown in onPreExecute, so the task must be constructed
        // before execute. It replaces any dialog already stored in the field.
        this.mainActivity.progressDialog = new ProgressDialog(settingActivity);
    }

    @Override
    protected final void onPreExecute() {
        mainActivity.progressDialog.setIndeterminate(true);
        mainActivity.progressDialog.show();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // A cancelled task gets this call instead of onPostExecute, so both dialogs are dismissed
        // here.
        mainActivity.progressDialog = DialogUtil.dismissProgressDialog(mainActivity.progressDialog);
        mainActivity.versionDialog = DialogUtil.dismissAlertDialog(mainActivity.versionDialog);
    }

    /**
     * web上のバージョン情報ファイルを読み込んで
     * バージョン番号を取得する
     *
     * @return web上の最新バージョン番号
     */
    private static String fetchVersion() {
        String version = "";
        BufferedReader reader = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;

        try {
            URL url = new URL("http://app-updates.example/aoisora/ver.html");
            inputStream = url.openStream();

            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);

            // Only the first line is read, and it is null if the file is empty.
            version = reader.readLine();
        } catch (MalformedURLException e) {
            DebugLog.logError();
        } catch (IOException e) {
            DebugLog.logError();
        } finally {
            DialogUtil.closeQuietly(reader);
            DialogUtil.closeQuietly(inputStreamReader);
            DialogUtil.closeQuietly(inputStream);
        }

        return version;
    }
}
