/*
 * Stores two kinds of small records. Text entries are replaced as a whole by insert and fetched by
 * numeric id; a single time record is overwritten by insertTime and read back by getTime. Both
 * getters return a new model even when nothing matches, so callers get empty fields rather than
 * null.
 */
package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitebex.den.denschulstart.model.Text;
import com.mitebex.den.denschulstart.model.Time;

import java.util.List;

public class TextHelper extends BaseHelper {

    public TextHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * delete runs first, so afterwards the table is meant to hold exactly this list.
     */
    public void insert(List<Text> list) {
        delete(DbHelper.TABLE_TEXT);
        for (int i = 0; i < list.size(); i++) {
            Text text = list.get(i);
            ContentValues cv = new ContentValues();
            cv.put(Content.Text.id, text.id);
            cv.put(Content.Text.title, text.title);
            cv.put(Content.Text.content, text.content);
            cv.put(Content.Text.rightdescription, text.rightdescription);
            insert(DbHelper.TABLE_TEXT, cv);
        }
    }

    /**
     * Uses only the first row matching parent_id in _id order. The returned Text's id field is not
     * set.
     */
    public Text getText(int parent_id) {

        Cursor c = db.query(DbHelper.TABLE_TEXT, null, Content.Text.id + "=?",
                new String[]{String.valueOf(parent_id)}, null, null, "_id ASC");

        Text item = new Text();
        if (c != null && c.moveToFirst()) {
            item.title = c.getString(c.getColumnIndexOrThrow(Content.Text.title));
            item.content = c.getString(c.getColumnIndexOrThrow(Content.Text.content));
            item.rightdescription = c.getString(c.getColumnIndexOrThrow(Content.Text.rightdescription));
        }
        c.close();
        return item;
    }

    public void insertTime(Time time) {
        delete(DbHelper.TABLE_TIME);
        ContentValues cv = new ContentValues();
        // Columns and fields are crossed: token goes into title and date_create into content.
        // getTime maps them back the same way, so the two methods must change together.
        cv.put(Content.Time.title, time.token);
        cv.put(Content.Time.content, time.date_create);
        cv.put(Content.Time.payed, time.payed);
        cv.put(Content.Time.active, time.active);
        insert(DbHelper.TABLE_TIME, cv);
    }

    /**
     * Reads the first time row. With no row, the returned Time keeps its default field values.
     */
    public Time getTime() {

        Cursor c = db.query(DbHelper.TABLE_TIME, null, null,
                null, null, null, "_id ASC");

        Time item = new Time();
        if (c != null && c.moveToFirst()) {
            item.date_create = c.getString(c.getColumnIndexOrThrow(Content.Time.content));
            item.token = c.getString(c.getColumnIndexOrThrow(Content.Time.title));
            item.payed = c.getInt(c.getColumnIndexOrThrow(Content.Time.payed));
            item.active = c.getInt(c.getColumnIndexOrThrow(Content.Time.active));
            c.close();
        }
        return item;
    }
}
