/*
 * Section header with a title; its own type field hides BaseObject.type, and both stay 0.
 */
package com.mitebex.den.denschulstart.model;

public class Header extends BaseObject {

    public int type = 0;
    public String title;

    public Header(String text) {
        title = text;
        type = 0;
    }
}
