/*
 * Runs in-app purchases through Google Play Billing. init builds the client and connects, and must
 * run before pay because pay uses the client directly. pay queries the single product, stores the
 * caller's callback in a field and launches the purchase flow. Play then reports the purchase to
 * purchasesUpdatedListener, which takes the stored callback and consumes the purchase. The result
 * of consuming decides between onSuccess and onFailure. resume reconnects a dropped client, and
 * destroy ends the connection.
 */
package common;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app payments: looks the product up, launches the purchase and consumes it.
 * Each pay ends in exactly one callback.
 */
public class BillingHelper {
    private BillingClient billingClient;
    private List<SkuDetails> products;
    /**
     * This is set only while a launched purchase flow awaits its result, and it is shared between
     * pay and the purchases listener.
     */
    private PaymentRequest.Callback callback;

    /**
     * Setup results are ignored; resume() is what reconnects when the client is not ready.
     */
    private final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
        // The callback is taken and cleared before anything else, so each launched flow is
        // answered once, and updates arriving with no pending pay are dropped.
        PaymentRequest.Callback cb = callback;
        callback = null;
        if (cb == null) return;
        // A cancelled purchase, an error code, or an empty or null list all end in onFailure with
        // Play's response code and debug message.
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            cb.onFailure(result.getResponseCode(), result.getDebugMessage(), null);
            return;
        }
        // Consuming lets the same product be bought again.
        Purchase purchase = purchases.get(0);
        // Only the first purchase in the list is consumed and reported.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, (consumeResult, token) -> {
            if (consumeResult.getResponseCode() == BillingResponseCode.OK)
                cb.onSuccess(purchase.getOriginalJson());
            else
                cb.onFailure(consumeResult.getResponseCode(), consumeResult.getDebugMessage(), token);
        });
    };

    public void init(Activity activity) {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(stateListener);
    }

    public void resume() {
        if (billingClient != null && !billingClient.isReady()) billingClient.startConnection(stateListener);
    }

    public void destroy() {
        if (billingClient != null) billingClient.endConnection();
    }

    /** The products loaded so far, or null when none. */
    public List<SkuDetails> getProducts() {
        return products;
    }

    public void pay(final Activity activity, PaymentRequest request, final PaymentRequest.Callback cb) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(request.getProductID()))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The product lookup is asynchronous, so every outcome of pay, including errors, reaches
        // cb later.
        billingClient.querySkuDetailsAsync(params, (result, skuDetailsList) -> {
            if (result.getResponseCode() != BillingResponseCode.OK) {
                cb.onFailure(result.getResponseCode(), result.getDebugMessage(), null);
                return;
            }
            if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                // An OK response with no matching product is reported as ITEM_UNAVAILABLE.
                cb.onFailure(BillingResponseCode.ITEM_UNAVAILABLE, "Product not found: " + request.getProductID(), null);
                return;
            }
            products = skuDetailsList;
            // The callback is stored before launching, because Play answers through
            // purchasesUpdatedListener rather than through this call.
            callback = cb;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            BillingResult launch = billingClient.launchBillingFlow(activity, flowParams);
            if (launch.getResponseCode() != BillingResponseCode.OK) {
                // When the launch fails no purchase result follows, so the callback is cleared and
                // the failure is reported here.
                callback = null;
                cb.onFailure(launch.getResponseCode(), launch.getDebugMessage(), null);
            }
        });
    }
}
