package com.lorlelin.mokkouyou.android.aozora.view;

public final class PageKey
{
	public String group;
	public String name;
	public int index;
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (group == null ? 0 : group.hashCode());
		result = prime * result + (name == null ? 0 : name.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PageKey other = (PageKey) obj;
		if (group == null)
		{
			if (other.group != null) return false;
		} else if (!group.equals(other.group)) return false;
		if (name == null)
		{
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		// Omits index, matching equality.
		return group + ":" + name;
	}
}
