package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * Navigation contract. jumpToPage's flag chooses whether the jump is animated.
 */
public interface PageController {

  /**
   * 表示位置を保存し、読み込んだページを手放す。
   */
  void release();

  /**
   * 現在の表示位置を保存する。
   */
  void savePosition();

  /**
   * ページを指定する。
   *
   * @param pageNum
   *          ジャンプ先のページ番号
   * @param animate
   *          アニメーションON/OFFスイッチ
   */
  void jumpToPage(int pageNum, boolean animate);

  /**
   * 現在のページ番号を取得する。
   *
   * @return ページ番号
   */
  int getPageIndex();

  /**
   * メニューを表示・非表示する。
   */
  void toggleMenu();


}
