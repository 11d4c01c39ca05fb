package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * Navigation contract. jumpToPage's flag chooses whether the jump is animated.
 */
public interface PageController {

  /**
   * コントローラのページを１つめくる。
   */
  void nextPage();

  /**
   * コントローラのページを１つ戻す。
   */
  void previousPage();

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
