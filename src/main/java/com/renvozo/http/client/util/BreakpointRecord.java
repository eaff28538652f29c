/*
 * Stores one row per URL, holding the total file size and the bytes written, in an SQLite table
 * created when the database is first opened. get builds a JSON object from the row, put replaces
 * any existing row for the same URL, and remove deletes it. get, put and remove synchronize on the
 * instance, and update calls put.
 */
package com.renvozo.http.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Download progress per URL ({"filesize", "write"} in bytes), kept in a database so a download
 * resumes where it stopped. Without a context the records live in memory for this instance only.
 */
public class BreakpointRecord extends SQLiteOpenHelper {

    private static final String TABLE = "breakpoint";

    public BreakpointRecord(Context context) {
        // A null database name makes SQLiteOpenHelper use an in-memory database, so the records
        // are gone once it closes.
        super(context, context == null ? null : "http_breakpoint.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making url the primary key means a second put for the same URL conflicts, and put
        // resolves that by replacing the row.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, filesize INTEGER, write INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The record of url, or null when there is none.
     */
    public synchronized JSONObject get(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"filesize", "write"}, "url = ?",
                new String[]{url}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            JSONObject record = new JSONObject();
            record.put("filesize", cursor.getLong(0));
            record.put("write", cursor.getLong(1));
            return record;
        } catch (JSONException e) {
            // JSONObject.put declares this checked exception; get treats it like a missing record
            // and returns null.
            return null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void put(String url, long filesize, long write) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("filesize", filesize);
        values.put("write", write);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String url, long filesize, long write) {
        put(url, filesize, write);
    }

    public synchronized void remove(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }
}
