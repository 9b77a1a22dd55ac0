/*
 * Base holder of an int type tag, 0 by default, that subclasses such as TextenHeader overwrite.
 */
package com.mitebex.den.denschulstart.model;

public class BaseObject {

    public int type = 0;
}
