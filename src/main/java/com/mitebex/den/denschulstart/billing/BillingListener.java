/*
 * Callbacks BillingHelper uses for progress, the product list and the trial outcome.
 */
package com.mitebex.den.denschulstart.billing;

import java.util.List;

public interface BillingListener {
    void onShowPayment(List<InAppProduct> list);
    void onShowProgress();
    void onTimeSuccess();
    void onTimeFailure();
}
