/*
 * Plain item with a title, a subtitle and its colour, body text, and two int image values, one
 * named for a disabled state.
 */
package com.mitebex.den.denschulstart.model;

public class AssistentItem extends BaseObject {

    public String title;
    public String sub_title;
    public int sub_title_color;
    public String text;
    public int image;
    public int image_disable;

}
