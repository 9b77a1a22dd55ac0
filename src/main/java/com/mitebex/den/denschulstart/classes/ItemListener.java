/*
 * Callbacks for opening, deleting or adding an item, and for opening text.
 */
package com.mitebex.den.denschulstart.classes;

import com.mitebex.den.denschulstart.model.BaseObject;

public interface ItemListener {
    void openItem(BaseObject baseObject);
    void deleteItem(BaseObject baseObject);
    void addItem();
    void openText();
}
