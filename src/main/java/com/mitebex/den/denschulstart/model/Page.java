package com.mitebex.den.denschulstart.model;

import java.util.List;

/**
 * One page of a book layout.
 */
public class Page {
    private List<Catalog> list;

    public List<Catalog> getList() {
        return list;
    }

    public void setList(List<Catalog> list) {
        this.list = list;
    }
}
