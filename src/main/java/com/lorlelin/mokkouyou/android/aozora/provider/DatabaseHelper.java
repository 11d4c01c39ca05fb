/*
 * Creates and migrates the SQLite database aosora.db with one table, shiori, whose rows hold a
 * path and title plus reading position, page, encoding and layout fields. onCreate writes the full
 * current schema. onUpgrade adds only the columns an older version lacks, then calls onCreate,
 * whose create-if-not-exists statement leaves an existing table unchanged.
 */
package com.lorlelin.mokkouyou.android.aozora.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlelin.mokkouyou.android.aozora.gaiji.DebugLog;

final class DatabaseHelper extends SQLiteOpenHelper{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade; a new column needs both an entry in
     * onCreate and a new oldVersion block.
     */
    final static int VERSION = 6;
	public DatabaseHelper(Context inContext){
        super(inContext,"aosora.db",null,VERSION);
    }
    @Override
	public final void onCreate(SQLiteDatabase inDatabase){
        // base_line and base_index default to -1, total_page and horizontal to 0, and other
        // columns start null.
        StringBuilder builder = new StringBuilder("create table if not exists ").append("shiori")
        .append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("path")
        .append(" text, ").append("title").append(" text, ").append("line").append(" INTEGER, ").append("str_count")
        .append(" INTEGER, ").append("modify_date").append(" INTEGER, ").append("total_page").append(" INTEGER DEFAULT 0, ").append("base_line")
        .append(" INTEGER DEFAULT -1, ").append("base_index").append(" INTEGER DEFAULT -1,").append("text_encode")
        .append(" TEXT,").append("horizontal").append(" INTEGER DEFAULT 0,").append("str_even").append(" TEXT,").append("str_odd").append(" TEXT").append(")");
        DebugLog.trace();
        inDatabase.execSQL(builder.toString());
    }
    @Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        DebugLog.trace();
        // total_page is added only when upgrading from version 1. The blocks below are separate
        // oldVersion < n checks, not else-ifs, so an old database runs every later step in order;
        // for example, oldVersion 4 adds horizontal, then str_even and str_odd.
        if (oldVersion == 1) {
            StringBuilder builder = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("total_page").append(" INTEGER DEFAULT 0");
            db.execSQL(builder.toString());
        }
        if (oldVersion < 3) {
            StringBuilder builder = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("base_line").append(" INTEGER DEFAULT -1");
            db.execSQL(builder.toString());
            StringBuilder builder2 = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("base_index").append(" INTEGER DEFAULT -1");
            db.execSQL(builder2.toString());
        }
        if (oldVersion < 4) {
            StringBuilder builder = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("text_encode").append(" text");
            db.execSQL(builder.toString());
        }
        if (oldVersion < 5) {
            StringBuilder builder = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("horizontal").append(" INTEGER DEFAULT 0");
            db.execSQL(builder.toString());
        }
        if (oldVersion < 6) {
            StringBuilder builder = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("str_even").append(" TEXT");
            db.execSQL(builder.toString());
            StringBuilder builder2 = new StringBuilder("alter table ").append("shiori").append(" add column ")
                .append("str_odd").append(" TEXT");
            db.execSQL(builder2.toString());
        }
        // Has no effect when the table already exists, because the statement is create if not
        // exists.
        onCreate(db);
    }
}
