/*
 * Opens the app's SQLite database through DBHelper_EachFandom and holds it for subclasses. init
 * must run first with a Context; checkDB reports whether opening succeeded, and getDb reopens
 * lazily.
 */
package io.bluemoon.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBHandlerBase {

    protected Context context;
    private SQLiteDatabase db;
    private DBHelperBase mDBHelper;
    private boolean isDBOk = false;

    public void init(Context context) throws SQLException {
        this.context = context;
        mDBHelper = getDBHelper();
        try {
            db = mDBHelper.getWritableDatabase();
            isDBOk = true;
        } catch (Exception e) {
            isDBOk = false;
        }
    }

    private DBHelperBase getDBHelper() {
        String DATABASE_NAME = "fandom.db";
        int DATABASE_VERSION = 29;
        return new DBHelper_EachFandom(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * If init failed, db stays null, so each call retries init with the saved context and can
     * still return null.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            init(context);
        }
        return db;
    }

    public boolean checkDB() {
        return isDBOk;
    }
}
