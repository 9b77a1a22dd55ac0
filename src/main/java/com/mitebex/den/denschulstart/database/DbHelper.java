/*
 * Owns the app's SQLite database file: it declares the table names the other helpers use, builds
 * seven tables when the file is first created, and on any version change, up or down, drops them
 * all and rebuilds empty ones. The constructor opens a writable connection at once, so creation or
 * upgrade happens during construction. getDataBase then hands that one connection out, for example
 * to helpers whose constructors take an SQLiteDatabase. clearTables removes rows but keeps the
 * schema.
 */
package com.mitebex.den.denschulstart.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * which here drops every table and discards all stored rows.
     */
    private static final int DATABASE_VERSION = 44;
    private static final String DATABASE_NAME = "database.db";
    public static final String TABLE_CATALOG = "table_catalog";
    public static final String TABLE_CATEGORY = "table_category";
    public static final String TABLE_CATEGORY_LESSONS = "table_category_lessons";
    public static final String TABLE_LESSON = "table_lesson";
    public static final String TABLE_TAB = "table_tab";
    public static final String TABLE_TEXT = "table_text";
    public static final String TABLE_TIME = "table_time";
    /**
     * These are the tables clearTables empties. TABLE_TIME is not in this array, so its row
     * survives a clear, while dropTables still drops it.
     */
    public static final String[] tables = {TABLE_CATEGORY_LESSONS, TABLE_CATEGORY, TABLE_CATALOG, TABLE_LESSON, TABLE_TAB, TABLE_TEXT};

    /**
     * The single connection, opened in the constructor and returned by getDataBase.
     */
    private SQLiteDatabase db;
    private Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getWritableDatabase runs onCreate, onUpgrade or onDowngrade here as needed, so the
        // schema exists before anyone uses db. It throws if the file cannot be opened for writing.
        db = getWritableDatabase();
    }

    /**
     * A null where clause deletes every row of each listed table. The tables, and their
     * autoincrement sequences, remain.
     */
    public void clearTables() {
        for (String table : tables) {
            db.delete(table, null, null);
        }
    }

    public SQLiteDatabase getDataBase() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement _id. Most content columns, including ids and counts,
        // are text, so lookups on them compare strings; Content.Text.id is the one id column
        // declared integer.
        db.execSQL("create table " + TABLE_CATALOG + "(_id integer primary key autoincrement," +
                Content.Catalog.id + " text," +
                Content.Catalog.name + " text," +
                Content.Catalog.type + " text," +
                Content.Catalog.cnt + " text," +
                Content.Catalog.rightdescription + " text," +
                Content.Catalog.logo + " text," +
                Content.Catalog.lesson_id + " text," +
                Content.Catalog.is_folder + " text," +
                Content.Catalog.visible_catalog + " integer," +
                Content.Catalog.level + " text," +
                Content.Catalog.parent_id + " text," +
                Content.Catalog.righttext + " text," +
                Content.Catalog.sort_nubmer + " integer);");

        db.execSQL("create table " + TABLE_CATEGORY + "(_id integer primary key autoincrement," +
                Content.Category.id + " text," +
                Content.Category.name + " text," +
                Content.Category.cnt + " text," +
                Content.Category.righttext + " text," +
                Content.Category.rightdescription + " text," +
                Content.Category.sort_nubmer + " integer);");

        db.execSQL("create table " + TABLE_CATEGORY_LESSONS + "(_id integer primary key autoincrement," +
                Content.CategoryLessons.id + " text," +
                Content.CategoryLessons.id_lessons + " text," +
                Content.CategoryLessons.id_categories + " text," +
                Content.CategoryLessons.einheit_id + " text," +
                Content.CategoryLessons.einheit_name + " text," +
                Content.CategoryLessons.lesson_name + " text," +
                Content.CategoryLessons.name + " text," +
                Content.CategoryLessons.sort_nubmer + " integer);");

        db.execSQL("create table " + TABLE_LESSON + "(_id integer primary key autoincrement," +
                Content.Lesson.lesson_id + " text," +
                Content.Lesson.material + " text," +
                Content.Lesson.spell + " text," +
                Content.Lesson.vorbereitung + " text," +
                Content.Lesson.aufgabe + " text," +
                Content.Lesson.is_right + " text," +
                Content.Lesson.rigth_html + " text," +
                Content.Lesson.assistent_c + " text," +
                Content.Lesson.assistent_b + " text," +
                Content.Lesson.assistent_a + " text," +
                Content.Lesson.wortschatz + " text);");

        db.execSQL("create table " + TABLE_TAB + "(_id integer primary key autoincrement," +
                Content.Tab.lesson_id + " text," +
                Content.Tab.id + " text," +
                Content.Tab.name + " text," +
                Content.Tab.type + " text," +
                Content.Tab.audiotext + " text," +
                Content.Tab.path + " text);");

        db.execSQL("create table " + TABLE_TEXT + "(_id integer primary key autoincrement," +
                Content.Text.id + " integer," +
                Content.Text.content + " text," +
                Content.Text.rightdescription + " text," +
                Content.Text.title + " text);");

        // Holds the single row that TextHelper.insertTime writes and getTime reads.
        db.execSQL("create table " + TABLE_TIME + "(_id integer primary key autoincrement," +
                Content.Time.content + " text," +
                Content.Time.payed + " integer," +
                Content.Time.active + " integer," +
                Content.Time.title + " text);");
    }

    /**
     * A downgrade is handled like an upgrade, because SQLiteOpenHelper's default onDowngrade
     * throws and would block opening an older file.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db, newVersion);
    }

    /**
     * Every table is dropped unconditionally; IF EXISTS tolerates tables that an older schema
     * lacked. onCreate then rebuilds the current layout, so no rows carry over between versions.
     */
    private void dropTables(SQLiteDatabase db, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY_LESSONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSON);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAB);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEXT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME);
        onCreate(db);
    }
}
