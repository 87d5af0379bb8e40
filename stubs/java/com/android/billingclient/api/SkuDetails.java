// Stand-in for Google Play Billing's SkuDetails (the real library can't be had here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;

    /** Reads the product id from the JSON's "productId". */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return json;
    }
}
