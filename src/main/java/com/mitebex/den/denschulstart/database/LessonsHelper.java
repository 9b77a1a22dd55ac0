/*
 * Reads and writes lesson content for display. insert replaces the lesson and tab data with a
 * given list: each lesson becomes one table_lesson row, and its poster, audiotrack, infoimage and
 * vorlage lists become table_tab rows tagged with the lesson id and a type string. The getters
 * look rows up by lesson, catalog, category or text id, use only the first match in _id order, and
 * build Right, Assistent or Tab models. getRight combines the lesson row with joined tab names,
 * and getTab prefixes each stored path with App's base path.
 */
package com.mitebex.den.denschulstart.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mitebex.den.denschulstart.App;
import com.mitebex.den.denschulstart.R;
import com.mitebex.den.denschulstart.model.Assistent;
import com.mitebex.den.denschulstart.model.AssistentItem;
import com.mitebex.den.denschulstart.model.Data;
import com.mitebex.den.denschulstart.model.Lesson;
import com.mitebex.den.denschulstart.model.LessonTmp;
import com.mitebex.den.denschulstart.model.Right;
import com.mitebex.den.denschulstart.model.Tab;

import java.util.ArrayList;
import java.util.List;

public class LessonsHelper extends BaseHelper{

    public LessonsHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Appends without deleting anything first; insert is the replacing entry point. Each
     * LessonTmp's four tab lists must be non-null, since insertTab calls size() on them directly.
     */
    public void insertLesson(List<LessonTmp> list) {
        for (int i = 0; i < list.size(); i++) {
            LessonTmp lessonTmp = list.get(i);
            Lesson lesson = lessonTmp.getLesson();
            ContentValues cv = new ContentValues();

            String lesson_id = lesson.lesson_id;
            cv.put(Content.Lesson.lesson_id, lesson_id);
            cv.put(Content.Lesson.material, lesson.material);
            cv.put(Content.Lesson.aufgabe, lesson.aufgabe);
            cv.put(Content.Lesson.rigth_html, lesson.rigth_html);
            cv.put(Content.Lesson.is_right, lesson.is_rigth);
            cv.put(Content.Lesson.vorbereitung, lesson.vorbereitung);
            cv.put(Content.Lesson.spell, lesson.spell);
            cv.put(Content.Lesson.wortschatz, lesson.wortschatz);

            // Assistant texts are put only when present, so the column otherwise stays NULL and
            // getAssistent reads it back as null.
            if (lesson.assistenta != null)
                cv.put(Content.Lesson.assistent_a, lesson.assistenta);
            if (lesson.assistentb != null)
                cv.put(Content.Lesson.assistent_b, lesson.assistentb);
            if (lesson.assistentc != null)
                cv.put(Content.Lesson.assistent_c, lesson.assistentc);

            insert(DbHelper.TABLE_LESSON, cv);

            // These type strings are the ones getTab, getRight and isTabContent later query with,
            // so they must stay identical.
            insertTab(lessonTmp.getPoster(), lesson_id, "poster");
            insertTab(lessonTmp.getAudiotracks(), lesson_id, "audiotracks");
            insertTab(lessonTmp.getInfoimages(), lesson_id, "infoimages");
            insertTab(lessonTmp.getVorlage(), lesson_id, "vorlage");
        }
    }

    /**
     * Runs delete on both the lesson and tab tables before inserting, so rows from an earlier load
     * are not kept alongside the new ones.
     */
    public void insert(List<LessonTmp> array) {
        delete(DbHelper.TABLE_LESSON);
        delete(DbHelper.TABLE_TAB);
        insertLesson(array);
    }

    private void insertTab(List<Tab> list, String lesson_id, String type) {
        for (int i = 0; i < list.size(); i++) {
            Tab tab = list.get(i);
            ContentValues cv = new ContentValues();

            cv.put(Content.Tab.lesson_id, lesson_id);
            cv.put(Content.Tab.id, tab.id);
            cv.put(Content.Tab.name, tab.name);
            cv.put(Content.Tab.path, tab.path);

            // audiotext is optional; entries without it leave the column NULL.
            if (tab.audiotext != null)
                cv.put(Content.Tab.audiotext, tab.audiotext);

            cv.put(Content.Tab.type, type);

            insert(DbHelper.TABLE_TAB, cv);
        }
    }

    /**
     * A type containing "Spiele" is not backed by table_tab: the lesson's spell column is checked
     * instead, and null or empty text counts as no content. Other types have content when getTab
     * finds at least one row, e.g. a lesson with two stored posters gives true for "poster".
     */
    public boolean isTabContent(String lesson_id, String type) {
        if (type.contains("Spiele")) {
            String text = getSpiele(lesson_id);
            return !TextUtils.isEmpty(text);
        }
        List<Tab> tabs = getTab(lesson_id, type);
        if (tabs.size() > 0)
            return true;
        return false;
    }

    /**
     * Returns the spell text of the first lesson row with this id, or null when no row matches.
     */
    public String getSpiele(String lesson_id) {
        Cursor c = db.query(DbHelper.TABLE_LESSON, new String[]{Content.Lesson.spell}, Content.Lesson.lesson_id + "=?", new String[]{lesson_id},
                null, null, "_id ASC");
        if (c != null && c.moveToFirst()) {
            String text = c.getString(c.getColumnIndexOrThrow(Content.Lesson.spell));
            c.close();
            return text;
        }
        c.close();
        return null;
    }

    /**
     * Builds three fixed items in order A, B, C, each pairing one assistent column with its icon,
     * titles and colour. An item's text is null when that column was never written. Returns null
     * when no lesson row matches.
     */
    public Assistent getAssistent(String lesson_id) {
        Cursor c = db.query(DbHelper.TABLE_LESSON, null, Content.Lesson.lesson_id + "=?", new String[]{lesson_id},
                null, null, "_id ASC");
        Assistent assistent = null;

        if (c != null && c.moveToFirst()) {
            assistent = new Assistent();
            assistent.items = new ArrayList<>();

            AssistentItem item = new AssistentItem();
            item.text = c.getString(c.getColumnIndexOrThrow(Content.Lesson.assistent_a));
            item.image = R.drawable.a_z;
            item.image_disable = R.drawable.a_z_disable;
            item.sub_title = "Kommentar";
            item.title = "Erwerbsbereiche";
            item.sub_title_color = R.color.colorAZ;
            assistent.items.add(item);

            item = new AssistentItem();
            item.image = R.drawable.tips;
            item.image_disable = R.drawable.tips_disable;
            item.title = "Förderstunde";
            item.sub_title = "Tipps";
            item.sub_title_color = R.color.colorTips;
            item.text = c.getString(c.getColumnIndexOrThrow(Content.Lesson.assistent_b));
            assistent.items.add(item);

            item = new AssistentItem();
            item.image = R.drawable.feststelllen;
            item.image_disable = R.drawable.feststelllen_disable;
            item.title = "Lernprogression";
            item.sub_title = "Hinweise";
            item.sub_title_color = R.color.colorFeststellen;
            item.text = c.getString(c.getColumnIndexOrThrow(Content.Lesson.assistent_c));
            assistent.items.add(item);

            if (assistent.items.size() == 0) assistent = null;
        }
        c.close();
        return assistent;
    }

    /**
     * Assembles a lesson's info panel. right holds rigth_html, and the list gets labelled entries
     * in a fixed order: Wortschatz, Vorbereitung, Material and Aufgabe, then joined tab names for
     * Bildkarten, Audiotracks and Poster, each skipped when empty. With no lesson row, right keeps
     * its defaults but tab entries can still be added.
     */
    public Right getRight(String lesson_id) {
        Right right = new Right();
        right.list = new ArrayList<>();
        Cursor c = db.query(DbHelper.TABLE_LESSON, null, Content.Lesson.lesson_id + "=?", new String[]{lesson_id},
                null, null, "_id ASC");

        if (c != null && c.moveToFirst()) {
            right.right = c.getString(c.getColumnIndexOrThrow(Content.Lesson.rigth_html));
            // isRight is true only for the exact string "1". A NULL is_right would make equals
            // throw, so stored lessons need a non-null value.
            right.isRight = c.getString(c.getColumnIndexOrThrow(Content.Lesson.is_right)).equals("1");
            String wortschatz = c.getString(c.getColumnIndexOrThrow(Content.Lesson.wortschatz));
            if (!isEmpty(wortschatz))
                right.list.add(new Data("Wortschatz:", wortschatz));

            String vorbereitung = c.getString(c.getColumnIndexOrThrow(Content.Lesson.vorbereitung));
            if (!isEmpty(vorbereitung))
                right.list.add(new Data("Vorbereitung:", vorbereitung));

            String material = c.getString(c.getColumnIndexOrThrow(Content.Lesson.material));
            if (!isEmpty(material))
                right.list.add(new Data("Material:", material));

            String aufgabe = c.getString(c.getColumnIndexOrThrow(Content.Lesson.aufgabe));
            if (!isEmpty(aufgabe))
                right.list.add(new Data("Aufgabe:", aufgabe));
        }
        c.close();
        List<Tab> tabs = getTab(lesson_id, "infoimages");
        // Names are joined with ", " only between entries, so infoimages named "A" and "B" give
        // "A, B". getTab already returns them sorted by name.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            builder.append(tab.name);
            if (i < tabs.size() - 1) {
                builder.append(", ");
            }
        }
        if (!isEmpty(builder.toString()))
            right.list.add(new Data("Bildkarten:", builder.toString()));

        tabs = getTab(lesson_id, "audiotracks");
        builder = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            builder.append(tab.name);
            if (i < tabs.size() - 1) {
                builder.append(", ");
            }
        }
        if (!isEmpty(builder.toString()))
            right.list.add(new Data("Audiotracks:", builder.toString()));

        tabs = getTab(lesson_id, "poster");
        builder = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            builder.append(tab.name);
            if (i < tabs.size() - 1) {
                builder.append(", ");
            }
        }
        if (!isEmpty(builder.toString()))
            right.list.add(new Data("Poster:", builder.toString()));
        return right;
    }

    /**
     * Matches the catalog row on both id and type. isRight becomes true only when a row is found;
     * otherwise an empty Right with an empty list is returned.
     */
    public Right getRightCatalog(String catalog_id, String type) {
        Right right = new Right();
        right.list = new ArrayList<>();
        Log.e("tr", "catalog_id: " + catalog_id + " type: " + type);

        Cursor c = db.query(DbHelper.TABLE_CATALOG, null, Content.Catalog.id + "=? and " + Content.Catalog.type + "=?",
                new String[]{catalog_id, type}, null, null, "_id ASC");

        if (c != null && c.moveToFirst()) {
            right.right = c.getString(c.getColumnIndexOrThrow(Content.Catalog.righttext));
            right.rightdescription = c.getString(c.getColumnIndexOrThrow(Content.Catalog.rightdescription));
            right.isRight = true;
        }
        c.close();
        return right;
    }

    /**
     * Same shape as getRightCatalog, looking up the category table by id alone.
     */
    public Right getRightCategory(String category_id) {
        Right right = new Right();
        right.list = new ArrayList<>();

        Cursor c = db.query(DbHelper.TABLE_CATEGORY, null, Content.Category.id + "=?",
                new String[]{category_id}, null, null, "_id ASC");

        if (c != null && c.moveToFirst()) {
            right.right = c.getString(c.getColumnIndexOrThrow(Content.Catalog.righttext));
            right.rightdescription = c.getString(c.getColumnIndexOrThrow(Content.Category.rightdescription));
            right.isRight = true;
        }
        c.close();
        return right;
    }

    /**
     * text_id is bound as a string against the integer id column, which SQLite's column affinity
     * converts for the comparison.
     */
    public Right getRightTexten(String text_id) {
        Right right = new Right();
        right.list = new ArrayList<>();

        Cursor c = db.query(DbHelper.TABLE_TEXT, null, Content.Text.id + "=?",
                new String[]{text_id}, null, null, "_id ASC");

        if (c != null && c.moveToFirst()) {
            right.right = c.getString(c.getColumnIndexOrThrow(Content.Text.content));
            right.rightdescription = c.getString(c.getColumnIndexOrThrow(Content.Text.rightdescription));
            right.isRight = true;
        }
        c.close();
        return right;
    }

    /**
     * Returns one type of tab for a lesson, sorted by name ascending, with each path expanded by
     * getPath. The stored tab id is not copied into the Tab. The list is empty when nothing
     * matches.
     */
    public List<Tab> getTab(String lesson_id, String type) {
        List<Tab> list = new ArrayList<>();

        Cursor c = db.query(DbHelper.TABLE_TAB, null, Content.Tab.lesson_id + "=? and " + Content.Tab.type + "=?",
                new String[]{lesson_id, type}, null, null, Content.Tab.name + " ASC");

        if (c != null && c.moveToFirst()) {
            do {
                Tab item = new Tab();
                item.name = c.getString(c.getColumnIndexOrThrow(Content.Tab.name));
                item.path = getPath(c.getString(c.getColumnIndexOrThrow(Content.Tab.path)));
                item.audiotext = c.getString(c.getColumnIndexOrThrow(Content.Tab.audiotext));
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Plain concatenation, e.g. base "/files/" and name "a.mp3" give "/files/a.mp3". No separator
     * is added, so the base must supply one.
     */
    private String getPath(String name) {
        String patch = App.getInstance().patch + name;
        Log.e("tr", "path: " + patch);
        return patch;
    }

    /**
     * The literal text "null" also counts as empty, so a field stored as that string produces no
     * entry.
     */
    private boolean isEmpty(String text) {
        return text == null || TextUtils.isEmpty(text) || text.equals("null");
    }
}
