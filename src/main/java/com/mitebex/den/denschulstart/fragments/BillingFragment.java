/*
 * An empty fragment that adds nothing to BaseFragment except its constructor.
 */
package com.mitebex.den.denschulstart.fragments;

public class BillingFragment extends BaseFragment {

    public BillingFragment() {
    }

}
