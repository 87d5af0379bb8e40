/*
 * Wraps the Facebook, Firebase, AppsFlyer and billing libraries behind one object that a game
 * activity constructs once and then calls into for login, sharing, event tracking and in-app
 * purchases. The constructor wires every helper in order and publishes the instance through a
 * static field. The host must forward its lifecycle and activity-result calls so billing and
 * Facebook callbacks keep working. Most tracking methods build one parameter map, send it to
 * Firebase as a string bundle, then send the same map to AppsFlyer. Purchases go through showIAP,
 * which validates input, guards against overlapping payments with a static flag and reports back
 * through a listener and a dialog.
 */
package com.vallenix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import common.PaymentRequest;
import common.Config;
import common.Strings;
import common.BillingHelper;
import common.Prefs;
import common.TrackingHelper;

import com.vallenix.sdk.models.SDKUtil;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;

import login.LoginDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ACESDK {
    /**
     * Callback for showLoginView; it is handed to LoginDialog, which decides when each method
     * fires.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String userID, String userName, String token);

        void onLoginFailed();
    }

    /**
     * Callback for logout; in this class only onLogoutSuccessful is reached, right after local
     * logout finishes.
     */
    public interface OnLogoutListener {
        void onLogoutSuccessful();

        void onLogoutFailed();
    }

    /**
     * Callback for showIAP; onPaymentFailed receives the billing error text, the numeric error and
     * the error source, in that order.
     */
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(String receipt);

        void onPaymentFailed(String msgError, int error, String data);
    }

    /**
     * Callback for getProductsDetail; onLoadFail gets -1 when no billing helper exists and -2 when
     * it returned no product list.
     */
    public interface OnLoadProductIAPListener {
        void onLoadSuccessful(List<SkuDetails> skuDetails);

        void onLoadFail(int error, String msgError);
    }

    /**
     * Points at the most recently constructed instance, set in the constructor, so other code can
     * reach the SDK without holding a reference.
     */
    public static ACESDK mACESDK = null;
    private CallbackManager callbackManager = null;
    private BillingHelper billingHelper = null;
    private Activity activity;
    private ShareDialog shareDialog;
    /**
     * Static, so it is shared by every instance; it stays true from the start of a payment until
     * the billing callback reports success or failure.
     */
    private static Boolean paymentInProgress = false;
    private ProgressDialog loadingDialog;
    private LoginDialog loginView;
    private FirebaseAnalytics firebaseAnalytics;
    private TrackingHelper trackingHelper;


    /**
     * Order matters: activity is stored first because the asynchronous token callback and the
     * app-open runnable both use fields set here.
     */
    public ACESDK(Activity _activity) {
        activity = _activity;
        mACESDK = this;

        // update display metrics
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Screen size is copied into static Config fields once; later rotation or resizing does
        // not update them.
        Config.screenWidth = dm.widthPixels;
        Config.screenHeight = dm.heightPixels;

        // load game infos
        SDKUtil.loadGameInfos(activity);

        // init billing helper
        billingHelper = new BillingHelper();
        // The helper is created and initialised here, then resumed in ACESDKOnResume and destroyed
        // in ACESDKOnDestroy by the host.
        billingHelper.init(activity);

        // facebook management
        this.callbackManager = CallbackManager.Factory.create();
        // The callback manager is shared by every share call and only receives results if the host
        // forwards onActivityResult.
        shareDialog = new ShareDialog(activity);

        // firebase management
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // Requests a fresh installation token asynchronously; its result is passed to AppsFlyer as
        // the uninstall token.
        refreshFirebaseToken();

        // start af
        startAppsFlyer(activity.getApplication());

        // trackingHelper is assigned before the runnable below is queued, so the runnable never
        // sees it as null.
        trackingHelper = new TrackingHelper(_activity);
        // runOnUiThread runs the block at once when already on the UI thread, otherwise posts it;
        // either way the app-open event uses empty order, product and money values.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkTrackingAppOpen("","","");
            }
        });
    }

    public void ACESDKOnDestroy() {
        if (billingHelper != null) billingHelper.destroy();
    }

    public void ACESDKOnPause() {
    }

    public void ACESDKOnResume() {
        if (billingHelper != null) billingHelper.resume();
    }

    /**
     * Must be called from the host activity so Facebook share results and LoginDialog sign-in
     * results reach their handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);

        if (loginView != null) loginView.onActivityResult(requestCode, resultCode, data);
    }

    public void setUserIdOnFirebase(String userId)
    {
        // Firebase attaches this id to analytics events logged after the call.
        firebaseAnalytics.setUserId(userId);
    }

    // -- LANGUAGES EN/VI
    /*
    true -> tieng viet, false -> tieng anh
     */

    public void changeLanguage(final Context context, final Boolean toggleValue)
    {
        // Stores the chosen code in SDKUtil and then applies it to the Strings resources for the
        // given context.
        SDKUtil.sdk_language = toggleValue ? "vi" : "en";
        Strings.setLanguage(context, SDKUtil.sdk_language);
    }

    // -- END LANGUAGES --/

    // -- ACE SHARE SERVICES --/

    public void shareLinkToFacebook(Uri localUrl, FacebookCallback<Sharer.Result> ace_fb_callback) {
        try {
            // If the share dialog cannot show link content, the method returns without calling the
            // callback.
            if (ShareDialog.canShow(ShareLinkContent.class)) {

                ShareLinkContent content = new ShareLinkContent
                        .Builder()
                        .setContentUrl(localUrl)
                        .build();
                if (shareDialog != null) {
                    // The callback is registered on every call, bound to the shared
                    // callbackManager, so results only arrive through onActivityResult.
                    shareDialog.registerCallback(callbackManager, ace_fb_callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed; the caller's callback is not told.
            e.printStackTrace();
        }
    }

    public void sharePhotoToFacebook(Bitmap bitmap, FacebookCallback<Sharer.Result> ace_fb_callback) {
        try {
            // Builds a single-photo share from the bitmap; the callback is only reached if the
            // dialog is actually shown.
            if (ShareDialog.canShow(SharePhotoContent.class)) {

                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, ace_fb_callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareVideoToFacebook(Uri localUrl, FacebookCallback<Sharer.Result> ace_fb_callback) {
        try {
            // The video is shared from a local URI wrapped in ShareVideoContent; the same
            // show-or-skip rule as the other share methods applies.
            if (ShareDialog.canShow(SharePhotoContent.class)) {

                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(localUrl)
                        .build();

                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();

                if (shareDialog != null) {
                    shareDialog.registerCallback(callbackManager, ace_fb_callback);
                    shareDialog.show(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -- END ACE SHARE SERVICES --/


    // -- ACE ANALYTIC SERVICES --/

    public void sdkTrackingAppOpen(String orderId, String productId, String moneyValue)
    {
        // Delegates to the tracking helper created in the constructor; callers pass empty strings
        // when no order data exists.
        trackingHelper.trackAppOpen(orderId, productId, moneyValue);
    }

    /**
     * Logs a Firebase "login" event keyed by the standard item id and name parameters, unlike
     * afTrackingEventLogin which uses uID and uName keys.
     */
    public void trackingFirebaseEventLogin(String itemID, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        trackingFIREEvent("login", bundle);
    }

    private void refreshFirebaseToken()
    {
        // getToken(true) forces a refresh; the listener runs later, and only a successful non-null
        // result is passed on, so failures are silently dropped.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
            @Override
            public void onComplete(Task<InstallationTokenResult> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    String token = task.getResult().getToken();
                    setAppsFlyerUninstallToken(activity, token);
                }
            }
        });

    }

    private void startAppsFlyer(Application application)
    {
        try
        {
            // Starts AppsFlyer with the developer key held in SDKUtil and no conversion listener;
            // a thrown exception is printed and start is skipped.
            AppsFlyerLib.getInstance().start(application.getApplicationContext(), SDKUtil.af_dev_key, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAppsFlyerUninstallToken(Context context, String token)
    {
        try
        {
            // Registers the Firebase installation token with AppsFlyer for uninstall measurement;
            // errors are printed only.
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Converts every value to its string form, so an Integer 1 becomes "1"; if iteration throws,
     * the entries copied so far are still returned.
     */
    private Bundle toBundle(Map<String, Object> params)
    {
        final Bundle result = new Bundle();
        try {
            // A null value is copied as null.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                result.putString(entry.getKey(), Objects.toString(entry.getValue(), null));
            }
        } catch (Exception e){

        }
        return result;
    }

    /**
     * Despite the parameter names, the two values are sent as uID and uName to Firebase "login"
     * and AppsFlyer "af_login".
     */
    public void afTrackingEventLogin(Context context, String orderID, String orderInfo)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uID", orderID);
            params.put("uName", orderInfo);

            trackingFIREEvent("login", toBundle(params));

            afTrackingEvent(context, "af_login", params);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void afTrackingEventRegis(Context context, String orderID, String orderInfo)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uID", orderID);
            params.put("uName", orderInfo);
            // Same map as login, logged as Firebase "regis" and AppsFlyer
            // "af_complete_registration"; any exception is swallowed without printing.
            trackingFIREEvent("regis", toBundle(params));
            afTrackingEvent(context, "af_complete_registration", params);
        } catch (Exception e){

        }
    }

    // user_done_nru
    public void afTrackingEventRole(Context context, String roleId, String roleName, String serverId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", roleId);
            params.put("role_name", roleName);
            params.put("server_id", serverId);
            // User id and name come from SDKUtil's current session rather than from the caller.
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            // The same event name is used for both Firebase and AppsFlyer.
            String event_name = "user_done_nru";

            trackingFIREEvent(event_name, toBundle(params));
            afTrackingEvent(context, event_name, params);
        } catch (Exception e)
        {

        }
    }

    // user_done_tutorial
    public void afTrackingEventTutorial_Completion(Context context)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            // Only the current user's id and name are sent with this event.
            String event_name = "user_done_tutorial";

            trackingFIREEvent(event_name, toBundle(params));
            afTrackingEvent(context, event_name, params);
        } catch (Exception e)
        {

        }
    }

    // user_server_
    public void afTrackingEventServer(Context context, String roleId, String serverId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", roleId);
            params.put("server_id", serverId);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());
            // The server id becomes part of the event name, so serverId "3" gives "user_server_3"
            // and a null serverId gives "user_server_null".
            String event_name = "user_server_" + serverId;

            trackingFIREEvent(event_name, toBundle(params));

            //Send to Appsflyer
            afTrackingEvent(context, event_name, params);
        } catch (Exception e)
        {
        }
    }

    // vip_level_
    public void afTrackingEventVIP(Context context, String roleId, String vipLevel)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", roleId);
            params.put("vip_level", vipLevel);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());

            //e.g.: vip_level_11
            String eventName = "vip_level_" + vipLevel;

            trackingFIREEvent(eventName, toBundle(params));

            //Send to Appsflyer
            afTrackingEvent(context, eventName, params);
        } catch (Exception e)
        {
        }
    }

    //af_achievement_unlocked
    public void afTrackingEventArchiveUnlock(Context context, String roleId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // Sent only to AppsFlyer; the role id is stored under af_level and the app id under
            // af_description.
            params.put("af_customer_user_id", SDKUtil.getUserID());
            params.put("af_content", SDKUtil.getUserName());
            params.put("af_description", SDKUtil.app_id);
            params.put("af_level", roleId);

            AppsFlyerLib.getInstance().logEvent(context, "af_achievement_unlocked", params);
        } catch (Exception e)
        {

        }
    }

    /**
     * Same parameters as the achievement event, logged to AppsFlyer only as "af_spent_credits".
     */
    public void afTrackingEventSpentCredit(Context context, String roleId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("af_customer_user_id", SDKUtil.getUserID());
            params.put("af_content", SDKUtil.getUserName());
            params.put("af_description", SDKUtil.app_id);
            params.put("af_level", roleId);

            AppsFlyerLib.getInstance().logEvent(context, "af_spent_credits", params);
        } catch (Exception e)
        {

        }
    }

    /**
     * Same parameters again, logged to AppsFlyer only as "af_level_achieved".
     */
    public void afTrackingEventLevelArchive(Context context, String roleId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("af_customer_user_id", SDKUtil.getUserID());
            params.put("af_content", SDKUtil.getUserName());
            params.put("af_description", SDKUtil.app_id);
            params.put("af_level", roleId);

            AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", params);
        } catch (Exception e)
        {

        }

    }

    public void afTrackingEventFirstIAP(Context context, String roleId, String productId)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("role_id", roleId);
            params.put("product_id", productId);
            params.put("uID", SDKUtil.getUserID());
            params.put("uName", SDKUtil.getUserName());

            // The bundle is built before the af_ keys are added, so Firebase receives only role,
            // product and user fields plus a fixed price of "1" in VND.
            Bundle bundle = toBundle(params);
            bundle.putString(FirebaseAnalytics.Param.PRICE, "1");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "VND");

            trackingFIREEvent("first_purchase", bundle);

            // Revenue and price are fixed at 1 for the AppsFlyer "first_purchase" event,
            // independent of the real product price.
            params.put("af_revenue", 1);
            params.put("af_price", 1);
            params.put("af_content_id", productId);
            params.put("af_currency", "VND");

            afTrackingEvent(context, "first_purchase", params);
        } catch (Exception e)
        {

        }
    }

    /**
     * Called after a successful payment; eventPrice must be numeric text such as "50000", which
     * AppsFlyer receives as 50000.0.
     */
    public void afTrackingEventIAP(Context context, String eventContentId, String eventContent, String eventPrice, String productIdGGPlay) {
        try
        {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("product_id", productIdGGPlay);
            params.put("order_id", eventContentId);
            params.put("order_info", eventContent);

            Bundle bundle = toBundle(params);
            bundle.putString(FirebaseAnalytics.Param.PRICE, eventPrice);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "VND");
            // Firebase gets the price as the original string before any parsing happens.
            trackingFIREEvent("payiap_done", bundle);

            // If eventPrice is not a number, parseDouble throws here, after the Firebase event was
            // logged, so the AppsFlyer purchase event is skipped and the error printed.
            params.put("af_revenue", Double.parseDouble(eventPrice));
            params.put("af_price", Double.parseDouble(eventPrice));
            params.put("af_content_id", eventContentId);
            params.put("af_currency", "VND");

            afTrackingEvent(context, "af_purchase", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // User start trial
    public void afTrackingEventStartTrial(Context context)
    {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("af_customer_user_id", SDKUtil.getUserID());
            params.put("af_content", SDKUtil.getUserName());
            params.put("af_description", SDKUtil.app_id);

            // Sent only to AppsFlyer with user id, user name and app id.
            AppsFlyerLib.getInstance().logEvent(context, "af_start_trial", params);
        } catch (Exception e)
        {

        }
    }

    /**
     * Shared AppsFlyer sender used by the combined tracking methods; exceptions are printed and
     * not rethrown.
     */
    public void afTrackingEvent(Context context, String event_name, Map<String, Object> eventValues) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, event_name, eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackingFIREEvent(String event_name, Bundle bundle)
    {
        // Relies on firebaseAnalytics set in the constructor.
        firebaseAnalytics.logEvent(event_name, bundle);
    }

    // -- END ACE ANALYTIC SERVICES --/

    // -- ACE USER SERVICES --/

    public void showLoginView(Context context, OnLoginListener loginListener) {
        // A new dialog is only built when none exists or the previous one is closed; calls while
        // one is showing are ignored and their listener is not kept.
        if (loginView == null || !loginView.isShowing()) {
            loginView = new LoginDialog(context, loginListener);
            // The dialog, not this class, decides whether to sign in with a stored session or to
            // show its form.
            loginView.autoLoginOrShow();
        }
    }

    public void logout(OnLogoutListener logoutListener) {
        // Clears the stored access token by overwriting it with an empty string, then signs out of
        // Facebook login.
        Prefs.saveAccessToken(activity, "");
        LoginManager.getInstance().logOut();
        if (logoutListener != null) logoutListener.onLogoutSuccessful();
    }

    /**
     * Show dialog message
     *
     * @param title
     * @param message
     */

    public void showConfirmDialog(String title, String message) {
        // Uses the stored activity rather than a passed context, so it needs to run on that
        // activity's UI thread, which is why the payment callbacks post it.
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        ab.setIcon(0);
        // Not cancelable, so the only way out is the Ok button, whose null listener just
        // dismisses.
        ab.setCancelable(false);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setPositiveButton("Ok", null);
        ab.show();
    }

    public void showLoadingDialog(Context mContext, boolean isShow) {
        if (isShow) {
            // Created lazily once and reused; the context from the first call stays bound to the
            // dialog for later calls.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(mContext);
                loadingDialog.setIcon(0);
                loadingDialog.setTitle("Loading...");
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        // Consuming the back key release stops the dialog from being dismissed by
                        // back, so only a call with isShow false removes it.
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && (event.getAction() == KeyEvent.ACTION_UP)) {
                            return true;
                        }
                        return false;
                    }
                });
            }

            // Checking isShowing keeps repeated show requests from stacking.
            if (!loadingDialog.isShowing()) loadingDialog.show();

        } else {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        }
    }

    // -- END ACE USER SERVICES --/

    // -- ACE PAYMENT SERVICES --/

    public void getProductsDetail(OnLoadProductIAPListener loadProductIAPListener) {

        // Fails with -1 before touching billing when no helper exists; the listener must not be
        // null.
        if (billingHelper == null) {
            loadProductIAPListener.onLoadFail(-1, "Billing service not available");
            return;
        }
        // A null product list is reported as -2; an empty list still counts as success.
        List<SkuDetails> skuDetails = billingHelper.getProducts();
        if (skuDetails != null)
            loadProductIAPListener.onLoadSuccessful(skuDetails);
        else
            loadProductIAPListener.onLoadFail(-2, "Can't load products detail, please run on device");
    }

    public void showIAP(Activity mContext, String userID,
                        String productID, String orderID, String orderInfo, final String price, final String cpCallbackUrl, String payLoad, String role, final OnPaymentIAPListener paymentListener) {
        try {
            boolean isValidInput = true;
            String _message = "";

            // Each failed check overwrites _message, so only the last failing rule is shown; for
            // example, an empty productID with a null listener shows LISTENER_NULL.
            if (productID == null || productID.length() == 0) {
                isValidInput = false;
                _message = Strings.PRODUCT_ID_INVALID;
            }
            if (orderID == null || orderID.length() == 0) {
                isValidInput = false;
                _message = Strings.ORDER_ID_INVALID;
            }
            if (price == null || price.length() == 0) {
                isValidInput = false;
                _message = Strings.PRICE_INVALID;
            }
            if (cpCallbackUrl == null || cpCallbackUrl.length() == 0) {
                isValidInput = false;
                _message = Strings.ORDER_INFO_INVALID;
            }
            // The user id must match the currently signed-in user, compared ignoring case.
            if (userID == null || userID.length() == 0 || !userID.equalsIgnoreCase(SDKUtil.getUserID())) {
                isValidInput = false;
                _message = Strings.USER_ID_INVALID;
            }
            if (paymentListener == null) {
                isValidInput = false;
                _message = Strings.LISTENER_NULL;
            }

            // A null payload is normalised to an empty string before it reaches the request.
            if (payLoad == null) payLoad = "";

            // Invalid input only shows an error dialog; the payment listener is not called.
            if (!isValidInput)
                showConfirmDialog(Strings.TITLE_ERROR, _message);
            else {
                // When a payment is already running or billing is unavailable, the call returns
                // silently without notifying the listener.
                if (!paymentInProgress && billingHelper != null) {
                    paymentInProgress = true;
                    // Values are copied into final locals so the anonymous callback can capture
                    // them; this local activity shadows the field.
                    final Activity activity = mContext;
                    final String eventContentId = orderID;
                    final String eventContent = orderInfo;
                    final String eventPrice = price;
                    final String productIdGGPlay = productID;

                    PaymentRequest request = new PaymentRequest();
                    request.setParams(productID, orderID, orderInfo, price, cpCallbackUrl, payLoad, role);
                    PaymentRequest.Callback callback = new PaymentRequest.Callback() {
                        @Override
                        public void onSuccess(final String jsonObject) {
                            // The listener is told first, then the flag is cleared and the loading
                            // dialog hidden before tracking runs.
                            paymentListener.onPaymentSuccessful(jsonObject);
                            paymentInProgress = false;
                            showLoadingDialog(activity, false);

                            //tracking
                            afTrackingEventIAP(activity, eventContentId, eventContent, eventPrice, productIdGGPlay);

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The raw success string from billing is shown as the dialog
                                    // message.
                                    showConfirmDialog(Strings.PAYMENT_SUCCESS_TITLE, jsonObject);
                                }
                            });

                        }

                        @Override
                        public void onFailure(final int error, final String errorCode, String errorSource) {
                            paymentListener.onPaymentFailed(errorCode, error, errorSource);
                            paymentInProgress = false;
                            showLoadingDialog(activity, false);

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The title is built by replacing "@code" with the numeric
                                    // error, so error 7 fills the format with "7".
                                    showConfirmDialog(Strings.PAYMENT_FAILED_FORMAT.replace("@code", error + ""), errorCode);
                                }
                            });

                        }
                    };
                    // The loading dialog is shown before pay starts and is hidden by whichever
                    // callback completes the payment.
                    showLoadingDialog(mContext, true);
                    billingHelper.pay(mContext, request, callback);
                }
            }
        } catch (Exception e) {
            // Any exception during validation or starting the payment shows a generic error with
            // code -1001 instead of calling the listener.
            showConfirmDialog(Strings.ERROR_CODE_TITLE_FORMAT.replace("@code", String.valueOf(-1001)), Strings.PAYMENT_ERROR_MESSAGE);
        }
    }

    // -- END ACE PAYMENT SERVICES --/

}
