package com.mitebex.den.denschulstart.model;

import com.mitebex.den.denschulstart.rest.BaseRest;

/**
 * status 1 means the code was accepted, 0 refused.
 */
public class Serial extends BaseRest {
    private int status;

    public int getStatus() {
        return status;
    }
}
