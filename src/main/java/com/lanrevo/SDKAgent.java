/*
 * Connects the native game side to the ACE SDK. Lifecycle hooks create the SDK and forward resume,
 * pause, destroy and activity results to it. Login, logout and charge requests start SDK flows,
 * and their outcomes come back through this object's listener methods. Every outcome is sent to
 * native through SDKUtils.getCallbacker().finish as a numeric code plus a JSON or empty string.
 * onCreate must run first, because it stores the Activity and builds the SDK that most other
 * methods use. Two values are shared between calls: the logged-in user id, set on login and
 * cleared on logout, and the product id of the last valid charge, which payment callbacks echo.
 */
package com.lanrevo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.vallenix.sdk.ACESDK;
import com.utils.core.SDKUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAgent implements ISDKBase, ACESDK.OnLoginListener, ACESDK.OnLogoutListener, ACESDK.OnPaymentIAPListener {
    public static String TAG = "SdkAgent";
    private static SDKAgent sInstance = null;

    private ACESDK mACESDK = null;
    /**
     * Set by onLoginSuccessful, cleared by onLogoutSuccessful and passed to showIAP, so a charge
     * made before login sends null.
     */
    private String mACEUserId = null;
    private String mACEUserName = null;
    Activity mActivity = null;
    /**
     * Becomes true only on the call to initAgent that creates the SDK; later calls leave it as it
     * is.
     */
    boolean bIsInitAgent = false;
    private boolean bInitAgentSuccess = false;
    /**
     * Method names reported as supported; isMethodSupported counts only the value "1".
     */
    private HashMap<String, String> mSuperMethods = new HashMap<>();
    /**
     * Product id of the last charge that passed validation. Nothing clears it after a callback, so
     * it is echoed in every later payment result until the next valid charge.
     */
    private String this_product_id = null;

    public SDKAgent() {
        // 加入所有支持的方法名称
        mSuperMethods.put("login", "1");
        mSuperMethods.put("logout", "1");
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards; the
     * constructor fills mSuperMethods with login and logout.
     */
    public static SDKAgent getInstance() {
        if (sInstance == null) {
            sInstance = new SDKAgent();
        }
        return sInstance;
    }

    // 实现ISDKBase接口-------------开始-------------

    @Override
    public boolean initAgent(HashMap<String, String> args) {
        // The SDK is built from mActivity, so onCreate must have stored the Activity first. args
        // is not read, and onCreate passes null. A second call skips creation but still reports
        // code 0, so every init request gets an answer.
        if (mACESDK == null) {
            mACESDK = new ACESDK(mActivity);

            // 初始化成功将bIsInitAgent设置为true
            bIsInitAgent = true;

            // 设置事件追踪助手使用的SDK和Activity
            VieTrackEventHelper.getInstance().setMACESDK(mACESDK);
            VieTrackEventHelper.getInstance().setCurrentActivity(mActivity);

            // 通知Native初始化成功
            SDKUtils.getCallbacker().finish(0, "");
        } else {
            // 通知Native初始化成功
            SDKUtils.getCallbacker().finish(0, "");
        }
        return true;
    }

    @Override
    public boolean isInitAgent() {
        return bIsInitAgent;
    }

    @Override
    public boolean login(HashMap<String, String> args) {
        // The result arrives later through onLoginSuccessful or onLoginFailed, because this agent
        // is the listener. Returning true only means the view was requested.
        mACESDK.showLoginView(mActivity, this);
        Log.d(TAG, "login: login login!!");
        return true;
    }

    @Override
    public boolean logout(HashMap<String, String> args) {
        // The outcome comes back through onLogoutSuccessful (code 5) or onLogoutFailed (code 6).
        mACESDK.logout(this);
        return true;
    }

    @Override
    public boolean switchUser(HashMap<String, String> args) {
        // switchUser is not in mSuperMethods, so isMethodSupported also reports it as unsupported.
        Log.d(TAG, "switchUser: nonsuper method!!");
        return false;
    }

    @Override
    public boolean charge(HashMap<String, String> args) {
        String product_id = args.get("product_id");
        String product_name = args.get("product_name");
        String transation_id = args.get("transaction_id");
        String price = args.get("price");
        String ext = args.get("ext");
        // Only product_id and transaction_id are required; product_name, price and ext may be null
        // and are passed on as they are. For example, product_id "p1" with an empty transaction_id
        // fails here and reports code 9.
        if (product_id != null && !product_id.isEmpty() && transation_id != null && !transation_id.isEmpty()) {
            // "rid" is read into account_id and "sec" into role_name, and both are handed to
            // showIAP in that order.
            String account_id = args.get("rid");
            String role_name = args.get("sec");
            // 存储当前的product id，在回调中读取
            this_product_id = product_id;

            // 支付逻辑
            mACESDK.showIAP(mActivity, mACEUserId, product_id, transation_id, product_name, price, role_name, account_id, ext, this);
            // True only means the purchase UI was started; the result arrives in
            // onPaymentSuccessful or onPaymentFailed.
            return true;
        }

        JSONObject o = new JSONObject();
        // 通知Native支付失败
        try {
            o.put("msg", "invalid arguments!!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid arguments are reported as code 9 with a msg field, and the method returns false.
        SDKUtils.getCallbacker().finish(9, o.toString());

        return false;
    }

    @Override
    public String getSupportedMethods(HashMap<String, String> args) {
        // Copies mSuperMethods into a flat JSON object such as {"login":"1","logout":"1"}; the key
        // order follows HashMap iteration and is not fixed.
        JSONObject o = new JSONObject();
        try {
            for (String s : mSuperMethods.keySet()) {
                o.put(s, mSuperMethods.get(s));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    @Override
    public boolean isMethodSupported(String methodName) {
        boolean bSupported = false;
        // Unknown names look up null and count as unsupported, so "switchUser" gives false.
        String value = mSuperMethods.get(methodName);
        if (value != null && value.equals("1"))
            bSupported = true;
        return bSupported;
    }

    @Override
    public boolean trackEvent(HashMap<String, String> args) {
        String event = args.get("event");
        Log.d(TAG, "af上报数据event=  " + event);
        // The helper always runs first. The result is false only when the helper fails and the
        // event is missing or empty. An unknown non-empty event such as "foo" makes the helper
        // return false, but trackEvent still returns true.
        if (!VieTrackEventHelper.getInstance().runTrackEvent(args) && (event == null || event.length() == 0)) {
            Log.d(TAG, "trackEvent: invaild arguments!!!");
            return false;
        }

        return true;
    }

    @Override
    public boolean trackAdjustEvent(HashMap<String, String> args) {
        return true;
    }

    @Override
    public boolean openUserCenter(HashMap<String, String> args) {
        return true;
    }

    @Override
    public boolean sendUserInfo(HashMap<String, String> args) {
        return false;
    }

    @Override
    public String showCustomService(HashMap<String, String> args) {
        return "true";
    }
    // 实现ISDKBase接口-------------结束-------------

    // 调用SDK 中的特定方法
    public boolean callSuperMethod(String methodName, HashMap<String, String> args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getMethod finds only public methods with a single HashMap parameter, such as "login" or
        // "charge", and throws NoSuchMethodException for any other name. The invoked method's own
        // return value is not passed on, so this returns true whenever the call completes; an
        // exception inside it surfaces as InvocationTargetException.
        Method method = this.getClass().getMethod(methodName, HashMap.class);
        if (method != null) {
            method.invoke(this, args);
            return true;
        }
        return false;
    }

    /**
     * 初始化application
     */
    @Override
    public void initApp(Application app) {

    }

    @Override
    public boolean askExitGame() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean isSupportSDKExitGame() {
        return false;
    }

    @Override
    public void exitGame() {
    }

    /**
     * The Activity is stored before initAgent because the SDK is constructed from it.
     */
    @Override
    public void onCreate(Activity app, Bundle savedInstanceState) {
        mActivity = app;
        initAgent(null);
    }

    /**
     * onResume, onPause, onDestroy and onActivityResult all call into mACESDK, so they depend on
     * onCreate having run.
     */
    @Override
    public void onResume() {
        mACESDK.ACESDKOnResume();
    }

    @Override
    public void onPause() {
        mACESDK.ACESDKOnPause();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        mACESDK.ACESDKOnDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void finish() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mACESDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String[] listPermissions() {
        return new String[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * openid carries the user id and token the access token. The user id is also kept for the
     * charge that passes it to showIAP.
     */
    @Override
    public void onLoginSuccessful(String userID, String userName, String token) {
        Log.d(TAG, "onLoginSuccessful: ");
        mACEUserId = userID;// ACE User ID
        mACEUserName = userName;// ACE Username
        // Builds the payload sent with code 2: fixed type and channel labels, the user id as
        // openid, and the token. If a put throws, the fields added up to that point are still
        // sent.
        JSONObject authInfo = new JSONObject();
        try {
            authInfo.put("type", "android");
            authInfo.put("channel", "AceGameVN");
            authInfo.put("platformType", "AceGameVN");
            authInfo.put("openid", userID);
            authInfo.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 通知Native登录成功

        SDKUtils.getCallbacker().finish(2, authInfo.toString());
    }

    private boolean onSdkLoginSeccuess() {
        return true;
    }

    @Override
    public void onLoginFailed() {
        Log.d(TAG, "onLoginFailed: ");
        // Login failure reports code 3 with a fixed message, because this callback receives no
        // reason.
        JSONObject loginFailed = new JSONObject();
        try {
            loginFailed.put("msg", "login failed!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 通知Native登录失败
        SDKUtils.getCallbacker().finish(3, loginFailed.toString());
    }

    /**
     * After this, charge passes a null user id to showIAP until the next successful login.
     */
    @Override
    public void onLogoutSuccessful() {
        // Reset user ID and user name to null
        mACEUserId = null;
        mACEUserName = null;

        // 通知Native注销成功
        SDKUtils.getCallbacker().finish(5, "");
    }

    /**
     * Logout failure keeps the stored user id and name and reports code 6 with an empty payload.
     */
    @Override
    public void onLogoutFailed() {
        // 通知Native注销失败

        SDKUtils.getCallbacker().finish(6, "");
    }

    @Override
    public void onPaymentSuccessful(String message) {
        // Success uses code 8, the same code as failure. Only the failure payload carries "code"
        // and possibly "iaptoken". Each field is added only when it is non-null, so product "p1"
        // with a null message gives {"product_id":"p1"}.
        JSONObject paymentSuccessful = new JSONObject();
        try {
            if (this_product_id != null) {
                paymentSuccessful.put("product_id", this_product_id);
            }

            if (message != null) {
                paymentSuccessful.put("msg", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 通知Native支付成功
        SDKUtils.getCallbacker().finish(8, paymentSuccessful.toString());
    }

    @Override
    public void onPaymentFailed(String message, int resultCode, String payToken) {
        // "code" is always added. For example, product "p1", message "x", code 7 and a null token
        // produce product_id, msg and code, but no iaptoken.
        JSONObject paymentFailed = new JSONObject();
        try {
            if (this_product_id != null) {
                paymentFailed.put("product_id", this_product_id);
            }

            if (message != null) {
                paymentFailed.put("msg", message);
            }
            if (payToken != null) {
                paymentFailed.put("iaptoken", payToken);
            }
            paymentFailed.put("code", resultCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 通知Native支付结果
        SDKUtils.getCallbacker().finish(8, paymentFailed.toString());
    }

}
