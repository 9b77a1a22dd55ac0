/*
 * Column-name strings for the SQLite tables, grouped in one nested class per table, which the
 * helpers use to build ContentValues and query selections. The strings must match the stored
 * column names exactly as spelled. All fields are public static and not final, so reassigning one
 * changes every query that reads it.
 */
package com.mitebex.den.denschulstart.database;

public class Content {

    public static class Catalog
    {
        public static String id = "id";
        public static String logo = "logo";
        public static String name = "name";
        public static String level = "level";
        public static String is_folder = "is_folder";
        /**
         * The field name and the column name differ: the column is "visible_catalogs".
         */
        public static String visible_catalog = "visible_catalogs";
        public static String rightdescription = "rightdescription";
        public static String parent_id = "parent_id";
        public static String lesson_id = "lesson_id";
        public static String righttext = "righttext";
        public static String cnt = "cnt";
        public static String type = "type";
        public static String sort_nubmer = "sort_nubmer";
    }

    public static class CategoryLessons
    {
        public static String id = "id";
        public static String id_categories = "id_categories";
        public static String id_lessons = "id_lessons";
        public static String name = "name";
        public static String sort_nubmer = "sort_nubmer";
        public static String einheit_id = "einheit_id";
        public static String einheit_name = "einheit_name";
        public static String lesson_name = "lesson_name";

    }

    public static class Category
    {
        public static String id = "id";
        public static String name = "name";
        public static String righttext = "righttext";
        public static String rightdescription = "rightdescription";
        public static String cnt = "cnt";
        public static String sort_nubmer = "sort_nubmer";
    }

    /**
     * Column names for tab rows; Utils reads a tab's path field to find the file to share or
     * print.
     */
    public static class Tab
    {
        public static String lesson_id = "lesson_id";
        public static String id = "id";
        public static String type = "type";
        public static String name = "name";
        public static String path = "path";
        public static String audiotext = "audiotext";
    }

    public static class Text
    {
        public static String id = "id";
        public static String title = "title";
        public static String content = "content";
        public static String rightdescription = "rightdescription";
    }

    public static class Time
    {
        /**
         * The field is called title, but the column it names is "name".
         */
        public static String title = "name";
        public static String content = "content";
        public static String payed = "payed";
        public static String active = "active";
    }

    public static class Lesson
    {
        public static String rigth_html = "rigth_html";
        /**
         * The field is called is_right, but the column it names is "is_rigth".
         */
        public static String is_right = "is_rigth";
        public static String lesson_id = "lesson_id";
        public static String spell = "spell";
        public static String wortschatz = "wortschatz";
        public static String material = "material";
        public static String aufgabe = "aufgabe";
        public static String vorbereitung = "vorbereitung";
        /**
         * The column names drop the underscore: "assistenta", "assistentb", "assistentc".
         */
        public static String assistent_a = "assistenta";
        public static String assistent_b = "assistentb";
        public static String assistent_c = "assistentc";
    }


}
