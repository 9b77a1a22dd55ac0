/*
 * Result holder for a billing query: a product list plus two flags, freedom and lacky.
 */
package com.mitebex.den.denschulstart.billing;

import com.mitebex.den.denschulstart.model.BaseObject;

import java.util.List;

public class Billing extends BaseObject {
    public List<InAppProduct> list;
    public boolean freedom;
    public boolean lacky;
}
