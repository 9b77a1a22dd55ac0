/*
 * Stores and lists the rows of "table_category". getCategoryes returns every row in ascending
 * sort_nubmer order as Catalog objects with is_folder set to "1", while CategoryLessonHelper marks
 * its rows "0".
 */
package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitebex.den.denschulstart.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CategoryHelper extends BaseHelper {

    public CategoryHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * righttext and rightdescription are stored here but not read back by getCategoryes.
     */
    public void insert(List<Catalog> list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Catalog catalog = list.get(i);
            ContentValues cv = new ContentValues();
            cv.put(Content.Category.cnt,catalog.cnt);
            cv.put(Content.Category.id,catalog.id);
            cv.put(Content.Category.righttext,catalog.righttext);
            cv.put(Content.Category.rightdescription,catalog.rightdescription);
            cv.put(Content.Category.name,catalog.name);
            cv.put(Content.Category.sort_nubmer,catalog.sort_nubmer);
            insert("table_category", cv);
        }
    }


    public List<Catalog> getCategoryes()
    {
        List<Catalog> list = new ArrayList<>();
        Cursor c = db.query("table_category",null,null,null,null,null, Content.Category.sort_nubmer + " ASC");
        if (c != null && c.moveToFirst())
        {
            do {
                Catalog item = new Catalog();
                item.cnt = c.getString(c.getColumnIndexOrThrow(Content.Category.cnt));
                item.id = c.getString(c.getColumnIndexOrThrow(Content.Category.id));
                item.name = c.getString(c.getColumnIndexOrThrow(Content.Category.name));
                item.cnt = c.getString(c.getColumnIndexOrThrow(Content.Category.cnt));
                // The stored row has no is_folder column; the value is fixed here for every
                // category.
                item.is_folder = "1";
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }
}
