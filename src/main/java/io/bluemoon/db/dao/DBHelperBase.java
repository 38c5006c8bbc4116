package io.bluemoon.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's database helpers; the subclass owns the schema steps.
 */
public abstract class DBHelperBase extends SQLiteOpenHelper {

    /**
     * version is the schema version; raising it makes SQLiteOpenHelper call the subclass's
     * onUpgrade on the next open.
     */
    public DBHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
