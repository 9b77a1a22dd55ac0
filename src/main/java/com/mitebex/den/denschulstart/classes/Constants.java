/*
 * Shared constants: fragment positions, catalog and lesson type codes, and content type strings,
 * with getType mapping a fragment position to its string.
 */
package com.mitebex.den.denschulstart.classes;

public class Constants {
    /**
     * Public static and not final, so any code can change it at runtime.
     */
    public static String lesson_id = "0";
    public static final int FRAGMENT_SPIELE = 0;
    public static final int FRAGMENT_BILDKARTEN = 1;
    public static final int FRAGMENT_POSTER = 2;
    public static final int FRAGMENT_VORLAGE = 3;
    public static final int FRAGMENT_AUDIO = 4;

    public static final int TYPE_CATALOG = 0;
    public static final int TYPE_CATALOG_P = 1;
    /**
     * Not in declaration order: TYPE_CATEGORY is 2 and TYPE_LESSON is 3.
     */
    public static final int TYPE_LESSON = 3;
    public static final int TYPE_CATEGORY = 2;

    public static final String TYPE_IMAGE = "infoimages";
    public static final String TYPE_AUDIO = "audiotracks";
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_VORLAGE = "vorlage";

    /**
     * Positions 1 to 4 map to their type strings; FRAGMENT_SPIELE (0) and any other value,
     * negatives included, fall through to "Spiele".
     */
    public static String getType(int position){
        if (position == FRAGMENT_BILDKARTEN){
            return TYPE_IMAGE;
        }else if (position == FRAGMENT_POSTER){
            return TYPE_POSTER;
        }else if (position == FRAGMENT_VORLAGE){
            return TYPE_VORLAGE;
        }else if (position == FRAGMENT_AUDIO){
            return TYPE_AUDIO;
        }else{
            return "Spiele";
        }
    }
}
