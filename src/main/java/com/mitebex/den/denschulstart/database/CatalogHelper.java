/*
 * Wraps the database held by BaseHelper for the catalog rows. It writes lists of Catalog into a
 * given table and reads "table_catalog" rows by lesson id, by id, or as visible children of a
 * parent. Each read fills the same subset of Catalog fields and turns the stored logo into a path
 * by prefixing App.getInstance().patch. getCatalog also asks a LessonsHelper on the same database
 * whether each lesson row has audio tracks.
 */
package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.model.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CatalogHelper extends BaseHelper {
    /**
     * These are compared, as strings, against the type column in getCatalog. insert takes the type
     * as a String, so rows must be written as "0" or "1" for getCatalog to find them.
     */
    public static final int TYPE_LESSON = 0;
    public static final int TYPE_SPIEL = 1;

    public CatalogHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * One insert per item through BaseHelper.insert, in list order. Because the table is a
     * parameter, rows can go somewhere other than "table_catalog", which is the only table the
     * reads here query.
     */
    public void insert(List<Catalog> list, String table, String type)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Catalog catalog = list.get(i);
            ContentValues cv = new ContentValues();
            cv.put(Content.Catalog.cnt,catalog.cnt);
            cv.put(Content.Catalog.logo,catalog.logo);
            cv.put(Content.Catalog.type,type);
            cv.put(Content.Catalog.id,catalog.id);
            cv.put(Content.Catalog.is_folder,catalog.is_folder);
            // The model's visible_catalogs is stored in the "visible_catalogs" column. getCatalog
            // returns only rows where this column equals "1".
            cv.put(Content.Catalog.visible_catalog,catalog.visible_catalogs);
            cv.put(Content.Catalog.righttext,catalog.righttext);
            cv.put(Content.Catalog.lesson_id,catalog.lesson_id);
            cv.put(Content.Catalog.rightdescription,catalog.rightdescription);
            cv.put(Content.Catalog.level,catalog.level);
            cv.put(Content.Catalog.name,catalog.name);
            cv.put(Content.Catalog.parent_id,catalog.parent_id);
            cv.put(Content.Catalog.sort_nubmer,catalog.sort_nubmer);
            insert(table, cv);
        }
    }

    /**
     * Returns the first row, by sort_nubmer, whose lesson_id matches, or null when none does.
     * Columns such as level, type and the right-hand texts are not read back.
     */
    public Catalog getLessonName(String id)
    {
        Cursor c = db.query("table_catalog",null, Content.Catalog.lesson_id+"=?",new String[]{id},null,null,Content.Catalog.sort_nubmer);
        if (c != null && c.moveToFirst())
        {
            Catalog item = new Catalog();
            item.cnt = c.getString(c.getColumnIndexOrThrow(Content.Catalog.cnt));
            item.parent_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.parent_id));
            item.id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.id));
            item.name = c.getString(c.getColumnIndexOrThrow(Content.Catalog.name));
            item.lesson_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.lesson_id));
            item.is_folder = c.getString(c.getColumnIndexOrThrow(Content.Catalog.is_folder));
            item.logo = getPath(c.getString(c.getColumnIndexOrThrow(Content.Catalog.logo)));
            c.close();
            return item;
        }
        c.close();
        return null;
    }

    private String getPath(String name)
    {
        // Plain concatenation with no separator added, so the stored logo must carry any leading
        // "/" the path needs.
        String patch = App.getInstance().patch + name;
        Log.e("tr", "path: " + patch);
        return patch;
    }

    public Catalog getCatalogName(String id)
    {
        Cursor c = db.query("table_catalog",null,Content.Catalog.id+"=?",new String[]{id},null,null,Content.Catalog.sort_nubmer);
        if (c != null && c.moveToFirst())
        {
            Catalog item = new Catalog();
            item.cnt = c.getString(c.getColumnIndexOrThrow(Content.Catalog.cnt));
            item.parent_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.parent_id));
            item.id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.id));
            item.name = c.getString(c.getColumnIndexOrThrow(Content.Catalog.name));
            item.lesson_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.lesson_id));
            item.is_folder = c.getString(c.getColumnIndexOrThrow(Content.Catalog.is_folder));
            item.logo = getPath(c.getString(c.getColumnIndexOrThrow(Content.Catalog.logo)));
            c.close();
            return item;
        }
        c.close();
        return null;
    }

    /**
     * True when at least one row has both the given lesson_id and the given parent_id.
     */
    public boolean isLesson(String catalog_id, String lesson_id)
    {
        Cursor c = db.query("table_catalog",null,
                Content.Catalog.lesson_id+"=? and "+Content.Catalog.parent_id+"=?",
                new String[]{lesson_id,catalog_id},null,null,Content.Catalog.sort_nubmer);
        boolean isLesson = (c != null && c.moveToFirst());
        c.close();
        return isLesson;
    }

    /**
     * Lists visible rows of one type under a parent, ordered by sort_nubmer; the list is empty
     * when nothing matches. Each row also triggers one LessonsHelper lookup.
     */
    public List<Catalog> getCatalog(String parent_id, int catalog_type)
    {
        List<Catalog> list = new ArrayList<>();
        LessonsHelper helper = new LessonsHelper(db);
        Cursor c = db.query("table_catalog",null,Content.Catalog.parent_id+"=? and "+Content.Catalog.type+"=? and "+Content.Catalog.visible_catalog+"=?",
                new String[]{parent_id,String.valueOf(catalog_type),"1"},null,null,Content.Catalog.sort_nubmer);
        if (c != null && c.moveToFirst())
        {
            do {
                Catalog item = new Catalog();
                item.cnt = c.getString(c.getColumnIndexOrThrow(Content.Catalog.cnt));
                item.parent_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.parent_id));
                item.id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.id));
                item.name = c.getString(c.getColumnIndexOrThrow(Content.Catalog.name));
                item.lesson_id = c.getString(c.getColumnIndexOrThrow(Content.Catalog.lesson_id));
                item.is_folder = c.getString(c.getColumnIndexOrThrow(Content.Catalog.is_folder));
                // contains("0") matches any value holding a zero, for example "0" or "10". The
                // audio-track query runs only when that test passes.
                item.isVoice = (item.is_folder.contains("0") && helper.isTabContent(item.lesson_id, "audiotracks"));
                item.logo = getPath(c.getString(c.getColumnIndexOrThrow(Content.Catalog.logo)));
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }


}
