/*
 * Holds one laid-out line's text, a byte state and an annotation map.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.util.HashMap;

class PageLine
{
	String text;
	byte state = 0;
	HashMap annotations;
}
