/*
 * Keeps the signed-in account and any earlier accounts in one SQLite table, with static
 * synchronized reads and writes that all go through db(). That helper is rebuilt whenever
 * Application.appContext changes. At most one row is meant to carry LAST_USER = 1: AddAccount
 * clears the flag on every row before setting it on the account just signed in. GetLastUser and
 * Update both act only on that flagged row.
 */
package io.nivad.iab.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.ixnotix.followerstation.Application;

/**
 * The stored accounts (SQLite table ACCOUNTS). The row with LAST_USER = 1 is the signed-in account.
 */
public class FuncDatabases extends SQLiteOpenHelper {

    private static FuncDatabases helper;
    private static Context helperContext;

    private FuncDatabases(Context context) {
        super(context, "accounts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // USERID is the primary key, so a second sign-in of the same account updates its row
        // instead of adding one; every count and coin column defaults to the text '0'.
        db.execSQL("CREATE TABLE ACCOUNTS (USERID TEXT PRIMARY KEY, USERNAME TEXT, FULL_NAME TEXT, PIC TEXT,"
                + " COIN_FOLLOW TEXT DEFAULT '0', COIN_OTHER TEXT DEFAULT '0', FOLLOWERS TEXT DEFAULT '0',"
                + " FOLLOWINGS TEXT DEFAULT '0', POSTS TEXT DEFAULT '0', LAST_USER INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // One helper per application context (a new app context, e.g. in a new test, gets a new helper).
    private static synchronized SQLiteDatabase db() {
        if (helper == null || helperContext != Application.appContext) {
            helper = new FuncDatabases(Application.appContext);
            helperContext = Application.appContext;
        }
        // SQLiteOpenHelper keeps the database it opened, so calling getWritableDatabase on every
        // access reuses it rather than reopening the file.
        return helper.getWritableDatabase();
    }

    public static synchronized ACCOUNTS GetLastUser() {
        Cursor c = db().query("ACCOUNTS", new String[]{"USERID", "USERNAME", "FULL_NAME", "PIC", "COIN_FOLLOW",
                "COIN_OTHER", "FOLLOWERS", "FOLLOWINGS", "POSTS"}, "LAST_USER = 1", null, null, null, null);
        try {
            // No flagged row, for example before the first sign-in, gives null, which every caller
            // has to handle.
            if (!c.moveToFirst()) {
                return null;
            }
            return new ACCOUNTS(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getString(8));
        } finally {
            c.close();
        }
    }

    public static synchronized void Update(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // column goes into the SQL as a column name, so it must be one of the table's columns;
        // with no flagged row nothing changes.
        db().update("ACCOUNTS", values, "LAST_USER = 1", null);
    }

    public static synchronized void AddAccount(String userId, String username, String fullName, String pic) {
        SQLiteDatabase db = db();
        ContentValues last = new ContentValues();
        last.put("LAST_USER", 0);
        // Clearing every flag first leaves a single current account when a different stored
        // account signs in.
        db.update("ACCOUNTS", last, null, null);

        ContentValues values = new ContentValues();
        values.put("USERNAME", username);
        values.put("FULL_NAME", fullName);
        values.put("PIC", pic);
        values.put("LAST_USER", 1);
        // Updating first keeps the stored coins and counts of a returning account; only when no
        // row has this USERID is a new one inserted, with its coin and count columns at the '0'
        // defaults.
        if (db.update("ACCOUNTS", values, "USERID = ?", new String[]{userId}) == 0) {
            values.put("USERID", userId);
            db.insert("ACCOUNTS", null, values);
        }
    }
}
