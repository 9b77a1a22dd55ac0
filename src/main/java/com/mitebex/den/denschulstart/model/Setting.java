/*
 * Extends BaseRest with one int, versionint, which is read and written only through a plain getter
 * and setter.
 */
package com.mitebex.den.denschulstart.model;

import com.mitebex.den.denschulstart.rest.BaseRest;

public class Setting extends BaseRest {

    private int versionint;

    public int getVersionint() {
        return versionint;
    }

    public void setVersionint(int versionint) {
        this.versionint = versionint;
    }
}
