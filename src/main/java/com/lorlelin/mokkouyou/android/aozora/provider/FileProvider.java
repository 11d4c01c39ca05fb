/*
 * Exposes the shiori bookmark table from DatabaseHelper as a content provider. The URI matcher
 * tells the whole table from a single row by id for delete, update and getType. insert and query
 * act on the table whatever the URI path is. The helper is created in onCreate, and each call
 * opens the database through it.
 */
package com.lorlelin.mokkouyou.android.aozora.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

public class FileProvider extends ContentProvider {
    /**
     * Lists every table column except modify_date, for callers that build a projection.
     */
    public static final String[] columns = new String[] { "_id",
        "path","title","line","str_count","total_page","base_line","base_index",
        "text_encode","horizontal","str_even","str_odd" };
    private static final int SHIORI = 1;

    private static final int SHIORI_ID = 2;

    private static final UriMatcher uriMatcher;

    private DatabaseHelper dbHelper;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // shiori matches the whole table; shiori/# matches one row whose numeric id follows.
        uriMatcher.addURI("com.lorlelin.mokkouyou.android.aozora.shiori", "shiori", SHIORI);
        uriMatcher.addURI("com.lorlelin.mokkouyou.android.aozora.shiori", "shiori/#", SHIORI_ID);
    }
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        DebugLog.traceCall();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int delCount = 0;
        switch (uriMatcher.match(uri)) {
        case SHIORI:
            delCount = db.delete("shiori", where, whereArgs);
            break;
        case SHIORI_ID:
            // The id from the URI is ANDed with any caller where clause, which is wrapped in
            // parentheses so an OR inside it cannot widen the match; id 5 with where title=? gives
            // _id=5 AND (title=?).
            long id = ContentUris.parseId(uri);
            delCount = db.delete("shiori", new StringBuilder("_id=").append(id)
                    .append(!TextUtils.isEmpty(where) ? (" AND (" + where + ")") : "").toString(), whereArgs);
            break;
        default:
            throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
        }
        // Observers of the URI are notified after every delete, even when no rows were removed;
        // insert and update send no notice.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
        case SHIORI:
            type = "vnd.mokkouyou.cursor.dir/shiori";
            break;
        case SHIORI_ID:
            type = "vnd.mokkouyou.cursor.item/shiori";
            break;
        default:
            throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri rowUri;
        DebugLog.traceCall();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("shiori", null, initialValues);
        // SQLiteDatabase.insert returns -1 on failure, so a null URI tells the caller that no row
        // was added.
        if (rowId > 0L)
            rowUri = ContentUris.withAppendedId(uri, rowId);
        else
            rowUri = null;
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
        DebugLog.traceCall();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("shiori");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The URI is not consulted; selection and sort order come only from the arguments, and the
        // caller owns and must close the returned cursor.
        Cursor c = sqLiteQueryBuilder.query(db, projection, where, whereArgs, null, null, sortOrder);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        DebugLog.traceCall();
        int updateCount = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case SHIORI:
            updateCount = db.update("shiori", values, where, whereArgs);
            if (updateCount == 0) {
                // nothing to update: insert a new row and report it as one change
                db.insert("shiori", "", values);
                updateCount = 1;
            }
            break;
        case SHIORI_ID:
            // Path segment 1 is the id after shiori, as in shiori/5; unlike in delete, it is used
            // as a string.
            String id = (String) uri.getPathSegments().get(1);
            updateCount = db.update("shiori", values,
                    new StringBuilder("_id=").append(id)
                    .append(!TextUtils.isEmpty(where) ? (" AND (" + where + ")") : "").toString(), whereArgs);
            break;
        default:
            throw new IllegalArgumentException(new StringBuilder("Unknown URI ").append(uri).toString());
        }
        return updateCount;
    }
}
