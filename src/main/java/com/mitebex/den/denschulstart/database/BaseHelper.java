package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table helpers. Callers close db when done.
 */
public class BaseHelper {
    public SQLiteDatabase db;

    public BaseHelper(SQLiteDatabase db) {
        this.db = db;
    }

    public void insert(String table, ContentValues cv) {
        db.insert(table, null, cv);
    }

    public void delete(String table) {
        db.delete(table, null, null);
    }

    /**
     * Deletes the rows of one catalog type.
     */
    public void delete(String table, String type) {
        db.delete(table, Content.Catalog.type + "=?", new String[]{type});
    }
}
