/*
 * Keeps the accounts that signed in on this device in one SQLite table keyed by uid. A helper is
 * built on first use with the context from ResourceUtils, and every method goes through db(), so
 * that context must be ready before the first call. save writes a whole timestamped row, query
 * reads rows newest first through AccountCursor, and updateToken and delete change rows in place.
 */
package com.lorlenix.wygamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * Accounts that logged in on this device, kept in SQLite (one row per uid).
 */
public class AccountDao {
    static final String TABLE = "accounts";
    static final String COL_UID = "uid";
    static final String COL_ACCOUNT = "account";
    static final String COL_PWD = "pwd";
    static final String COL_TOKEN = "token";
    static final String COL_LOGIN_TYPE = "loginType";
    static final String COL_PHONE = "phone";
    static final String COL_TIME = "time";

    /**
     * Built once by db() and shared by every call after that.
     */
    private static DbHelper helper;

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "wy_accounts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_UID + " TEXT PRIMARY KEY, " + COL_ACCOUNT + " TEXT, "
                    + COL_PWD + " TEXT, " + COL_TOKEN + " TEXT, " + COL_LOGIN_TYPE + " TEXT, " + COL_PHONE + " TEXT, "
                    + COL_TIME + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so two threads can't each build a helper. After the first open,
     * getWritableDatabase returns the database the helper already holds.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new DbHelper(ResourceUtils.getContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Inserts the account, or replaces the row with the same uid; the row is stamped with the current time.
     */
    public static void save(String uid, String account, String pwd, String token, String loginType, String phone) {
        ContentValues values = new ContentValues();
        values.put(COL_UID, uid);
        values.put(COL_ACCOUNT, account);
        values.put(COL_PWD, pwd);
        values.put(COL_TOKEN, token);
        values.put(COL_LOGIN_TYPE, loginType);
        values.put(COL_PHONE, phone);
        values.put(COL_TIME, System.currentTimeMillis());
        // CONFLICT_REPLACE removes the old row with this uid and inserts a new one. Saving an
        // account again therefore moves it to the top of query's order and overwrites every
        // column.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All saved accounts, most recently saved first.
     */
    public static AccountCursor query() {
        // rowid DESC breaks ties between rows saved in the same millisecond, putting the later
        // insert first.
        return new AccountCursor(db().query(TABLE, null, null, null, null, null, COL_TIME + " DESC, rowid DESC"));
    }

    public static void delete(String where, String[] args) {
        db().delete(TABLE, where, args);
    }

    public static void updateToken(String uid, String token) {
        ContentValues values = new ContentValues();
        values.put(COL_TOKEN, token);
        // Only the token column changes; no row is touched if the uid was never saved.
        db().update(TABLE, values, COL_UID + " = ?", new String[]{uid});
    }
}
