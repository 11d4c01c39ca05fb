/*
 * Records a search cursor: page, line, character index and the character found there, printable
 * for tracing.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

final class SearchPosition
{
	final BookReaderView owner;
	SearchPosition(BookReaderView owner)
	{
		this.owner = owner;
	}
	
	int page;
	int line;
	int index;
	String character;
	
	public final String toString()
	{
		return "page:" + page + " line:" + line + " index:" + index + " char:" + this.character;
	}
}
