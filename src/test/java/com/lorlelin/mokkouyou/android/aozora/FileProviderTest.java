/*
 * Drives one bookmark row through the app's shiori content provider using Robolectric's
 * application ContentResolver. Insert returns the row's own URI, which the update and delete then
 * target, while the queries go through the collection URI with a path selection. The steps share
 * that one row and must run in this order. The last query finds nothing, which shows the delete
 * removed the only row.
 */
package com.lorlelin.mokkouyou.android.aozora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
	static final Uri SHIORI = Uri.parse("content://com.lorlelin.mokkouyou.android.aozora.shiori/shiori");

	@Test
	public void insertsQueriesUpdatesAndDeletesBookmark() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("path", "/sd/本.txt");
		values.put("title", "本");
		values.put("line", 3);
		Uri row = resolver.insert(SHIORI, values);

		values.put("line", 7);
		// Expecting exactly 1 checks that the update reached only the inserted row, even though
		// values still carries path and title.
		assertEquals(1, resolver.update(row, values, null, null));
		Cursor c = resolver.query(SHIORI, new String[] { "title", "line" }, "path=?", new String[] { "/sd/本.txt" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("本", c.getString(0));
		assertEquals(7, c.getInt(1));
		c.close();

		assertEquals(1, resolver.delete(row, null, null));
		c = resolver.query(SHIORI, null, null, null, null);
		assertFalse(c.moveToFirst());
		c.close();
	}
}
