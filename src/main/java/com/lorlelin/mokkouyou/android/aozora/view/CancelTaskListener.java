/*
 * Calls cancel(true) on the PageLoadTask it was built with whenever the dialog it listens to is
 * cancelled.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import android.content.DialogInterface;

// ダイアログのキャンセル時に非同期タスクをキャンセルするクラス。

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    private final PageLoadTask task;

    CancelTaskListener(final PageLoadTask aTask) {
        task = aTask;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        task.cancel(true);
    }
}
