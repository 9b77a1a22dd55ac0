/*
 * Typed record holding a creation date, a token, and two ints named payed and active.
 */
package com.mitebex.den.denschulstart.model;

public class Time  extends BaseObject {

    public String date_create;
    public String token;
    public int payed;
    public int active;
}
