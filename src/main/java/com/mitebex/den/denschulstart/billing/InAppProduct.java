/*
 * Describes one store product's price, texts and identifiers; getSku returns productId, and
 * getType maps isSubscription to the billing type string "subs" or "inapp".
 */
package com.mitebex.den.denschulstart.billing;

import com.mitebex.den.denschulstart.model.BaseObject;

public class InAppProduct extends BaseObject {

    public String price;
    public String storeDescription;
    public int priceAmountMicros;
    public String storeName;
    public String productId;
    public String currencyIsoCode;
    public boolean isSubscription;
    public boolean error;

    public String getSku() {
        return productId;
    }

    public String getType(){
        return isSubscription ? "subs" : "inapp";
    }
}
