// Stand-in for Google Play Billing's Purchase (the real library can't be had here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json;
    private final String purchaseToken;

    /** Reads the token from the JSON's "purchaseToken"; the signature is not checked here. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = jsonPurchaseInfo;
        purchaseToken = new JSONObject(jsonPurchaseInfo).optString("purchaseToken");
    }

    public String getOriginalJson() {
        return json;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
