/*
 * Plain record of one catalog row, almost all of it public strings, plus a position and a voice
 * flag.
 */
package com.mitebex.den.denschulstart.model;

public class Catalog {

    public String logo;
    public String lesson_id;
    public String einheit_name;
    public String einheit_id;
    public String name;
    public String parent_id;
    public String level;
    public String is_folder;
    public String id;
    public String cnt;
    public String sort_nubmer;
    public String visible_catalogs;

    public String rightdescription;
    public String righttext;
    public String lesson_name;
    public String id_categories;
    public String id_lessons;
    public int catalog_position;

    public boolean isVoice;

    /**
     * Adds a line break after every colon, so "A:B" becomes "A:" then "B" on the next line; name
     * must be non-null.
     */
    public String getCatalogName() {
        return name.replace(":", ":\n");
    }
}
