/*
 * Plain record of one lesson: its id and its stored text columns, all held as public strings with
 * no logic.
 */
package com.mitebex.den.denschulstart.model;

public class Lesson {

    public String lesson_id;
    public String rigth_html;
    public String is_rigth;
    public String spell;
    public String material;
    public String aufgabe;
    public String wortschatz;
    public String vorbereitung;
    public String assistenta;
    public String assistentb;
    public String assistentc;

}
