/*
 * Orders objects as Strings using String.compareTo; a non-String argument throws
 * ClassCastException.
 */
package com.lorlelin.mokkouyou.android.aozora.view;

import java.util.Comparator;

final class StringComparator implements Comparator {

	final FileLoadTask owner;

	StringComparator(final FileLoadTask owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(final Object object1, final Object object2) {
		return ((String)object1).compareTo((String)object2);
	}
}
