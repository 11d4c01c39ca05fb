/*
 * Runnable that redraws the page through the reader held by the given PageLoadTask.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * 再描画タスク
 */
final class DrawPageRunnable implements Runnable {
  private final PageLoadTask task;

  DrawPageRunnable(final PageLoadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    task.reader.drawPage();
  }
}
