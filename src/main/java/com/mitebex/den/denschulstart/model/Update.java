package com.mitebex.den.denschulstart.model;

import com.mitebex.den.denschulstart.rest.BaseRest;

/**
 * path is the URL of the content zip.
 */
public class Update extends BaseRest {
    private String path;

    public String getPath() {
        return path;
    }
}
