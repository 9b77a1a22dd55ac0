/*
 * Right panel content: HTML when isRight is set, otherwise rows in list, plus an optional
 * description.
 */
package com.mitebex.den.denschulstart.model;

import java.util.List;

public class Right {

    public boolean isRight;
    public String right;
    public List<Data> list;
    public String rightdescription;
}
