/*
 * Table-of-contents entry holding a type byte, a title and children.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.util.HashMap;

/**
 * 目次エントリ。
 */
final class ChapterEntry {

	/**
	 * 種類。
	 */
	byte type = 0;
	/**
	 * タイトル。
	 */
	String title;
	HashMap children;
}
