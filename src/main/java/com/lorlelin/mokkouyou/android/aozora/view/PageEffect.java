package com.lorlelin.mokkouyou.android.aozora.view;

/**
 * アニメーションクラスのインターフェース.
 *
 * アニメーション実装クラスはこのインターフェースを実装すること.
 */
public interface PageEffect {

  /**
   * 次のページへ遷移させる。
   */
  public void animateNext();

  /**
   * 前のページへ遷移させる。
   */
  public void animatePrevious();

}
