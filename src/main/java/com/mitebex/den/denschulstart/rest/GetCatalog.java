package com.mitebex.den.denschulstart.rest;

import com.mitebex.den.denschulstart.model.Catalog;

import java.util.List;

/**
 * Response body of the categories, categorieslessons and catalog calls.
 */
public class GetCatalog extends BaseRest {
    private List<Catalog> catalog;

    public List<Catalog> getCatalog() {
        return catalog;
    }
}
