/*
 * Header item with no fields of its own, tagged with type 2 in its constructor.
 */
package com.mitebex.den.denschulstart.model;

public class TextenHeader extends BaseObject {

    public TextenHeader() {
        type = 2;
    }
}
