/*
 * Serializable record used in LessonTmp's lists, holding ids, a name, a path, a type and audio
 * text as strings.
 */
package com.mitebex.den.denschulstart.model;

import java.io.Serializable;

public class Tab implements Serializable {

    public String id;
    public String lesson_id;
    public String name;
    public String path;
    public String type;
    public String audiotext;
}
