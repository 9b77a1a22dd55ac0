/*
 * Reads and writes "table_category_lessons", whose rows link a category id to a lesson.
 * getLessonName returns only the first linked row, ordered by _id, for a category id. getLessons
 * returns all linked rows for a category, ordered by sort_nubmer and marked with is_folder "0".
 * Both return Catalog objects, filling only the fields their queries read.
 */
package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitebex.den.denschulstart.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CategoryLessonHelper extends BaseHelper {
    public CategoryLessonHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Each item becomes one row in list order; fields other than the eight listed are not stored.
     */
    public void insert(List<Catalog> list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Catalog catalog = list.get(i);
            ContentValues cv = new ContentValues();
            cv.put(Content.CategoryLessons.id_lessons,catalog.id_lessons);
            cv.put(Content.CategoryLessons.id,catalog.id);
            cv.put(Content.CategoryLessons.id_categories,catalog.id_categories);
            cv.put(Content.CategoryLessons.sort_nubmer,catalog.sort_nubmer);
            cv.put(Content.CategoryLessons.name,catalog.name);
            cv.put(Content.CategoryLessons.einheit_id,catalog.einheit_id);
            cv.put(Content.CategoryLessons.einheit_name,catalog.einheit_name);
            cv.put(Content.CategoryLessons.lesson_name,catalog.lesson_name);

            insert("table_category_lessons", cv);
        }
    }


    public Catalog getLessonName(String id)
    {
        // Matches on id_categories, not on a lesson id, and orders by "_id", so the table must
        // have that column. The result is null when the category has no rows.
        Cursor c = db.query("table_category_lessons",null, Content.CategoryLessons.id_categories+"=?",new String[]{id},null,null,"_id ASC");
        if (c != null && c.moveToFirst())
        {
            Catalog item = new Catalog();
            item.id = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.id));
            item.name = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.name));
            item.id_lessons = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.id_lessons));
            c.close();
            return item;
        }
        c.close();
        return null;
    }

    public List<Catalog> getLessons(String category_id)
    {
        List<Catalog> list = new ArrayList<>();
        // The order column comes from Content.Category, whose value "sort_nubmer" is the same
        // string as CategoryLessons.sort_nubmer, so rows are sorted by this table's own column.
        Cursor c = db.query("table_category_lessons",null, Content.CategoryLessons.id_categories+"=?",new String[]{category_id},null,null, Content.Category.sort_nubmer + " ASC");
        if (c != null && c.moveToFirst())
        {
            do {
                Catalog item = new Catalog();
                item.id = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.id));
                // The display name comes from the lesson_name column, whereas getLessonName fills
                // name from the name column.
                item.name = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.lesson_name));
                item.id_lessons = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.id_lessons));
                item.lesson_name = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.lesson_name));
                item.einheit_name = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.einheit_name));
                item.einheit_id = c.getString(c.getColumnIndexOrThrow(Content.CategoryLessons.einheit_id));
                item.is_folder = "0";
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }


}
