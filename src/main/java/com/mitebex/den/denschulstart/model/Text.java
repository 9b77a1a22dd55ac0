/*
 * Plain text record with an id, a title, content and a description string.
 */
package com.mitebex.den.denschulstart.model;

public class Text {

    public String id;
    public String title;
    public String content;
    public String rightdescription;

}
