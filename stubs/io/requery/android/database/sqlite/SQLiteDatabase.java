package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A stand-in for io.requery.android.database.sqlite.SQLiteDatabase (requery's sqlite-android,
 * which is not served on Maven here and whose native library does not load on the JVM). It has
 * only the members the app calls and hands each on to android.database.sqlite.SQLiteDatabase.
 * Extensions of the app's own SQLite build (spellfix1, soundex_2) are not there: SQL that uses
 * them fails with SQLiteException, as on any Android SQLite.
 */
public final class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openDatabase(String path,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    /** Arguments are bound as their strings (Android's rawQuery binds strings only). */
    public Cursor query(String sql, Object[] bindArgs) {
        return rawQuery(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, Object[] bindArgs) {
        String[] args = null;
        if (bindArgs != null) {
            args = new String[bindArgs.length];
            for (int i = 0; i < bindArgs.length; i++) {
                args[i] = String.valueOf(bindArgs[i]);
            }
        }
        return db.rawQuery(sql, args);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public boolean isDatabaseIntegrityOk() {
        return db.isDatabaseIntegrityOk();
    }

    public void close() {
        db.close();
    }
}
