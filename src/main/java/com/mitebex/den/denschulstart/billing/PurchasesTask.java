/*
 * Asks the billing service passed to execute for the owned in-app purchases and hands each
 * purchase's data to helper.readPurchase. It returns true when any purchased item id ends with
 * suffix. A thrown error or a non-zero response code gives false.
 */
package com.mitebex.den.denschulstart.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class PurchasesTask extends AsyncTask<IInAppBillingService, Void, Boolean> {
    private Context context;
    private BillingHelper helper;
    private String suffix;

    public PurchasesTask(Context context, BillingHelper helper, String suffix) {
        this.context = context;
        this.helper = helper;
        this.suffix = suffix;
    }

    @Override
    protected Boolean doInBackground(IInAppBillingService... params) {
        boolean payed = false;
        try {
            Bundle purchases = params[0].getPurchases(3, context.getPackageName(), "inapp", null);
            if (purchases.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // The item and data lists are parallel: entry i of each belongs to the same
                // purchase. Every purchase is passed to the helper, not only the one that matches
                // suffix.
                for (int i = 0; i < items.size(); i++) {
                    helper.readPurchase(data.get(i));
                    if (items.get(i).endsWith(suffix)) {
                        payed = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payed;
    }
}
