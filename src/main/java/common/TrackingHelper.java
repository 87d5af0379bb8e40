/*
 * Reports the app-open event to the account server through ApiClient, logging the outcome without
 * telling the caller.
 */
package common;

import android.app.Activity;
import android.util.Log;

import com.vallenix.sdk.models.SDKUtil;

import api.ApiClient;
import network.RequestCallback;

/** Reports SDK events to the account server. */
public class TrackingHelper {

    private static final String TAG = "TrackingHelper";
    /**
     * The activity is used only to read the device id.
     */
    private final Activity activity;

    public TrackingHelper(Activity activity) {
        this.activity = activity;
    }

    /** Sends the app-open event with the app id and device id; the outcome is only logged. */
    public void trackAppOpen(String orderId, String productId, String moneyValue) {
        // app_id and server_url come from SDKUtil, so loadGameInfos must have run first; a new
        // ApiClient is created for each report.
        new ApiClient().trackAppOpen(SDKUtil.app_id, SDKUtil.getDeviceId(activity), orderId, productId, moneyValue,
                new RequestCallback() {
                    // onStart needs no action here because nothing waits on the report.
                    @Override
                    public void onStart(int requestCode) {
                    }

                    @Override
                    public void onSuccess(int requestCode, String response) {
                        Log.d(TAG, "app open reported: " + response);
                    }

                    @Override
                    public void onFailure(int requestCode, String response) {
                        Log.w(TAG, "app open report failed: " + response);
                    }
                });
    }
}
