/*
 * Title and text pair shown as one row in the right panel's list.
 */
package com.mitebex.den.denschulstart.model;

public class Data {

    public Data(String title, String text) {
        this.text = text;
        this.title = title;
    }

    public String text;
    public String title;
}
