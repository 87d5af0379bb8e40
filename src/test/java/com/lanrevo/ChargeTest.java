/*
 * Tests of the bridge's charge call: missing ids are refused with result code 9, field checks show
 * an alert, and purchase outcomes come back to the game as code 8 results. The billing client's
 * product list and purchase answer are set per test and cleared between tests.
 */
package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.vallenix.sdk.ACESDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChargeTest extends GameHarness {
    /**
     * A complete order; the other tests derive invalid orders by blanking the price or the "sec"
     * value.
     */
    static final String GOLD = "{\"product_id\":\"gold_60\",\"transaction_id\":\"t-1\",\"product_name\":\"60 gold\","
            + "\"price\":\"22000\",\"rid\":\"r-1\",\"sec\":\"s1\",\"ext\":\"x\"}";

    /**
     * Collects one entry per loadProducts call, in order: the first SKU on success or the error
     * code on failure.
     */
    private final List<String> details = new ArrayList<>();

    private void loadProducts() {
        ACESDK.mACESDK.getProductsDetail(new ACESDK.OnLoadProductIAPListener() {
            @Override
            public void onLoadSuccessful(List<SkuDetails> skuDetails) {
                details.add(skuDetails.get(0).getSku());
            }

            @Override
            public void onLoadFail(int error, String msgError) {
                details.add(String.valueOf(error));
            }
        });
    }

    @Test
    public void anUnpaidChargeReportsItsCodeAndLoadsTheProduct() throws Exception {
        launchGame();
        // Guest login followed by button 6 on the Welcome card completes login, which gives charge
        // a user id to check.
        click(guestLogin(), 6);
        BillingClient.testProducts.add(new SkuDetails("{\"productId\":\"gold_60\"}"));
        loadProducts();
        // The call answers "true" at once, and the outcome arrives later as a code 8 result, so
        // the test waits for it.
        assertEquals("true", game("charge", GOLD));
        await(() -> received(8) != null);

        JSONObject result = new JSONObject(received(8));
        assertEquals("gold_60", result.getString("product_id"));
        // With no purchase answer set, the charge is reported as USER_CANCELED.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, result.getInt("code"));
        assertEquals("Payment failed (1) / User canceled", alert());
        loadProducts();
        // The load before the charge fails with "-2", and the one after it returns gold_60.
        assertEquals(List.of("-2", "gold_60"), details);
    }

    @Test
    public void aPaidChargeHandsOnTheReceipt() throws Exception {
        launchGame();
        click(guestLogin(), 6);
        String receipt = "{\"productId\":\"gold_60\",\"purchaseToken\":\"token-1\"}";
        BillingClient.testProducts.add(new SkuDetails("{\"productId\":\"gold_60\"}"));
        // Every purchase now answers with a Purchase built from the receipt; a JSONException from
        // it is wrapped unchecked, since the lambda cannot throw it.
        BillingClient.testPurchase = sku -> {
            try {
                return new Purchase(receipt, "signature");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
        game("charge", GOLD);
        await(() -> received(8) != null);
        JSONObject result = new JSONObject(received(8));
        assertEquals("gold_60", result.getString("product_id"));
        assertEquals(receipt, result.getString("msg"));
        // On success the receipt is the msg, and no inner code field is present.
        assertFalse(result.has("code"));
        assertEquals("Payment successful / " + receipt, alert());
    }

    @Test
    public void anUnknownProductFailsWithItemUnavailable() throws Exception {
        launchGame();
        click(guestLogin(), 6);
        // No product is registered, so billing reports ITEM_UNAVAILABLE.
        game("charge", GOLD);
        await(() -> received(8) != null);
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, new JSONObject(received(8)).getInt("code"));
    }

    @Test
    public void missingIdsAreRefusedWithNine() throws Exception {
        launchGame();
        // Without transaction_id the call returns "false" and code 9 carries the message; without
        // product_id no code 8 result follows either.
        assertEquals("false", game("charge", "{\"product_id\":\"gold_60\"}"));
        assertEquals("{\"msg\":\"invalid arguments!!\"}", received(9));
        game("charge", "{\"transaction_id\":\"t-1\"}");
        assertNull(received(8));
    }

    @Test
    public void showIapChecksItsFieldsAndTheLastFailingCheckSpeaks() throws Exception {
        launchGame();
        // Before any login, the user id check fails first.
        game("charge", GOLD);
        assertEquals("Error / Invalid user ID", alert());
        click(guestLogin(), 6);
        game("charge", GOLD.replace("\"22000\"", "\"\""));
        assertEquals("Error / Invalid price", alert());
        // When both the price and "sec" are blank, the alert names the order information, the
        // later of the two checks.
        game("charge", GOLD.replace("\"22000\"", "\"\"").replace("\"s1\"", "\"\""));
        assertEquals("Error / Invalid order information", alert());
        // None of these rejected orders reach billing, so the game gets no code 8 result.
        assertNull(received(8));
    }
}
