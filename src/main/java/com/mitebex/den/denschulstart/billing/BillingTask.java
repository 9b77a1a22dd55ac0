/*
 * Looks up the store details of one product, the package name plus ".APP". It does this through
 * the billing service passed as the first execute argument and turns each returned JSON entry into
 * an InAppProduct in a new Billing. type selects the product kind queried, and the value "subs"
 * marks the products as subscriptions. Any failure yields a Billing with an empty list rather than
 * null.
 */
package com.mitebex.den.denschulstart.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;

public class BillingTask extends AsyncTask<IInAppBillingService, Void, Billing> {
    private Context context;
    private String type;

    public BillingTask(Context context, BillingHelper helper, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    protected Billing doInBackground(IInAppBillingService... params) {
        Billing billing = new Billing();
        billing.list = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(context.getPackageName() + ".APP");
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", ids);
        try {
            // Uses billing API version 3. RESPONSE_CODE 0 means the query succeeded; any other
            // code leaves the list empty without an error.
            Bundle details = params[0].getSkuDetails(3, context.getPackageName(), type, query);
            if (details.getInt("RESPONSE_CODE") == 0) {
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    JSONObject object = new JSONObject(json);
                    InAppProduct product = new InAppProduct();
                    product.productId = object.getString("productId");
                    product.price = object.getString("price");
                    product.storeName = object.getString("title");
                    product.storeDescription = object.getString("description");
                    product.priceAmountMicros = object.getInt("price_amount_micros");
                    product.currencyIsoCode = object.getString("price_currency_code");
                    product.isSubscription = "subs".equals(type);
                    billing.list.add(product);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing drops the products parsed before a JSON or remote error, so callers get
            // either all products or none.
            billing.list.clear();
        }
        return billing;
    }
}
