/*
 * Title and id pair built from varargs; it needs at least two strings, title first.
 */
package com.mitebex.den.denschulstart.model;

public class Navigation {

    public String title;
    public String id;

    public Navigation(String... text) {
       this.title = text[0];
       this.id = text[1];
    }
}
