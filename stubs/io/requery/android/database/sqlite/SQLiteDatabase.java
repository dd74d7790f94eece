package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Base64;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stand-in for io.requery.android.database.sqlite.SQLiteDatabase (requery's sqlite-android,
 * which is not served on Maven here and whose native library does not load on the JVM). It has
 * only the members the app calls and hands each on to android.database.sqlite.SQLiteDatabase.
 * Of the extensions of the app's own SQLite build, soundex_2 is here as a stand-in of its own: the
 * query "SELECT soundex_2(?, ?)" gives a 32-byte key blob, SHA-256 over the two base64-decoded
 * arguments (the services' sign-in stand-in, host/services/SignInService, derives the same key).
 * spellfix1 is not there: SQL that uses it fails with SQLiteException, as on any Android SQLite.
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
        if (sql.matches("(?i)\\s*SELECT\\s+soundex_2\\(\\s*\\?\\s*,\\s*\\?\\s*\\)\\s*")) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"soundex_2"});
            cursor.addRow(new Object[] {soundex2(String.valueOf(bindArgs[0]), String.valueOf(bindArgs[1]))});
            return cursor;
        }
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

    /** soundex_2's key: SHA-256 over the base64-decoded arguments, one after the other. */
    public static byte[] soundex2(String first, String second) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Base64.decode(first, Base64.DEFAULT));
            return digest.digest(Base64.decode(second, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
