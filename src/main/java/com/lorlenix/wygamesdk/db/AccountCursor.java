/*
 * Wraps a cursor over the saved accounts table and turns its current row into an AccountInfo. Each
 * column is looked up by the name AccountDao declares, so the two classes must stay in step.
 */
package com.lorlenix.wygamesdk.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * Cursor over the accounts table that reads the current row as an AccountInfo.
 */
public class AccountCursor extends CursorWrapper {
    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor is on, so the caller must move to a row first. A column missing
     * from the table makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public AccountInfo getAccountInfo() {
        return new AccountInfo(
                getString(getColumnIndexOrThrow(AccountDao.COL_UID)),
                getString(getColumnIndexOrThrow(AccountDao.COL_ACCOUNT)),
                getString(getColumnIndexOrThrow(AccountDao.COL_PWD)),
                getString(getColumnIndexOrThrow(AccountDao.COL_TOKEN)),
                getString(getColumnIndexOrThrow(AccountDao.COL_LOGIN_TYPE)),
                getString(getColumnIndexOrThrow(AccountDao.COL_PHONE)),
                getLong(getColumnIndexOrThrow(AccountDao.COL_TIME)));
    }
}
