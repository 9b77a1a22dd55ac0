/*
 * Groups a list of AssistentItem entries under one BaseObject with a type tag.
 */
package com.mitebex.den.denschulstart.model;

import java.util.List;

public class Assistent  extends BaseObject {

    public List<AssistentItem> items;
}
