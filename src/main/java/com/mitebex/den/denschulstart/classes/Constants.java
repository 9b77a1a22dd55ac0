package com.mitebex.den.denschulstart.classes;

public class Constants {
    public static String lesson_id = "0";
    public static final int FRAGMENT_SPIELE = 0;
    public static final int FRAGMENT_BILDKARTEN = 1;
    public static final int FRAGMENT_POSTER = 2;
    public static final int FRAGMENT_VORLAGE = 3;
    public static final int FRAGMENT_AUDIO = 4;

    public static final int TYPE_CATALOG = 0;
    public static final int TYPE_CATALOG_P = 1;
    public static final int TYPE_LESSON = 3;
    public static final int TYPE_CATEGORY = 2;

    public static final String TYPE_IMAGE = "infoimages";
    public static final String TYPE_AUDIO = "audiotracks";
    public static final String TYPE_POSTER = "poster";
    public static final String TYPE_VORLAGE = "vorlage";

    public static String getType(int position){
        if (position == 1){
            return TYPE_IMAGE;
        }else if (position == 2){
            return TYPE_POSTER;
        }else if (position == 3){
            return TYPE_VORLAGE;
        }else if (position == 4){
            return TYPE_AUDIO;
        }else{
            return "Spiele";
        }
    }
}
