/*
 * Holds one ruby annotation: its base text, its reading and the line where it occurs. Equality and
 * hashCode use only the base text and reading, null-safe, so the same annotation on two lines
 * compares equal and a hash set keeps only one of them.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

public final class RubyEntry
{
	public String baseText;
	public String reading;
	public int lineIndex;
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (baseText == null ? 0 : baseText.hashCode());
		result = prime * result + (reading == null ? 0 : reading.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		RubyEntry other = (RubyEntry) obj;
		if (baseText == null)
		{
			if (other.baseText != null) return false;
		} else if (!baseText.equals(other.baseText)) return false;
		if (reading == null)
		{
			if (other.reading != null) return false;
		} else if (!reading.equals(other.reading)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		// Omits lineIndex, matching equality.
		return baseText + ":" + reading;
	}
}
