/*
 * Holds one page of a book's layout: either a list of PageLine objects or, when built with the
 * second constructor, a path. A page with a path keeps lines null, so hasPath tells the two kinds
 * apart, and toString shows either the first line's text or the path. resolvePath and
 * resolveRelativePath resolve a relative path against the book's own path, one on disk and the
 * other on plain strings.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.io.File;
import java.util.ArrayList;

public final class BookPage
{
	/**
	 * Raw list; its elements are cast to PageLine when read.
	 */
	ArrayList lines;
	int textLine;
	int textIndex;
	boolean centered = false;
	String path;
	
	@Override
	public final String toString()
	{
		// Needs at least one line when lines is non-null; an empty list throws.
		if (lines != null) return ((PageLine)lines.get(0)).text;
		else return path;
	}
	
	public BookPage(int textLine, int textIndex)
	{
		lines = new ArrayList();
		this.textLine = textLine;
		this.textIndex = textIndex;
	}
	
	/**
	 * Path entries keep lines null and textIndex 0. The textIndex argument is ignored.
	 */
	public BookPage(String hrefpath, int textLine, @SuppressWarnings("unused") int textIndex)
	{
		path = hrefpath;
		this.textLine = textLine;
		this.textIndex = 0;
	}
	
	public final void removeLastLine()
	{
		// Throws on an empty list.
		lines.remove(lines.size() - 1);
	}
	
	public final boolean hasPath()
	{
		return path != null;
	}
	
	/**
	 * Resolves against the book's directory on the file system. For example, /a/b/book.txt with
	 * ../img/x.png gives /a/img/x.png. A bookPath that is not an existing file is itself used as
	 * the directory.
	 */
	public final String resolvePath(String bookPath)
	{
		if (path == null || bookPath == null) return path;
		if (path.startsWith("/")) return path;
		File f = new File(bookPath);
		if (f.isFile()) f = f.getParentFile();
		String[] paths = path.split("/");
		for (String s : paths)
		{
			// Each .. climbs one folder and each . is skipped, so ./x.png resolves to x.png beside
			// the book.
			if ("..".equals(s)) f = f.getParentFile();
			else if (".".equals(s)) continue;
			else f = new File(f, s);
		}
		return f.getAbsolutePath();
	}
	
	/**
	 * Does the same on strings alone. The last segment of bookPath is always dropped. For example,
	 * a/b/book.txt with ../img/x.png gives a/img/x.png. Returns null when ".." climbs above the
	 * first segment.
	 */
	public final String resolveRelativePath(String bookPath)
	{
		if (this.path == null || bookPath == null) return this.path;
		if (this.path.startsWith("/")) return this.path;
		String[] bookSplit = bookPath.split("/");
		ArrayList list = new ArrayList();
		// The last segment, the book's own file name, is left out; for example, a/b/book.txt keeps
		// only a and b.
		for (int i = 0; i < bookSplit.length - 1; i ++)
			list.add(bookSplit[i]);
		String[] pathSplit = this.path.split("/");
		for (String data : pathSplit)
		{
			if (data.equals(".")) continue;
			else if (data.equals(".."))
			{
				if (list.size() > 0)
				{
					list.remove(list.size() - 1);
				}
				else
				{
					return null;
				}
			}
			else list.add(data);
		}
		final StringBuilder sb = new StringBuilder();
		int i;
		// Segments are joined with /, and no leading or trailing slash is added.
		for (i = 0; i < list.size() - 1; i ++)
		{
			sb.append((String)list.get(i)).append("/");
		}
		sb.append((String)list.get(list.size() - 1));
		return sb.toString();
	}
}
