/*
 * Sends account and tracking requests to the server and reports each outcome through a
 * RequestCallback. Every public method turns its arguments into alternating name/value strings and
 * calls request. request posts onStart to the main looper, then builds the form body and performs
 * the POST on a new thread. The result is posted back to the main looper as well, so callbacks
 * never run on the worker thread. The request code passed to every callback tells a shared
 * callback which call finished.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vallenix.sdk.models.SDKUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import common.Prefs;
import network.RequestCallback;

/**
 * Calls the account server. Each request is a form-urlencoded POST to SDKUtil.server_url plus a
 * path, run on its own thread; the callback is always invoked on the main thread.
 */
public class ApiClient {

    /**
     * These codes are handed back in onStart, onSuccess and onFailure so one RequestCallback can
     * serve several calls.
     */
    public static final int REQUEST_GUEST_LOGIN = 1;
    public static final int REQUEST_GOOGLE_LOGIN = 2;
    public static final int REQUEST_FACEBOOK_LOGIN = 3;
    public static final int REQUEST_PROFILE = 4;
    public static final int REQUEST_CHECK_EMAIL = 5;
    public static final int REQUEST_APP_OPEN = 6;

    /**
     * Connect and read each get this limit separately, so a slow server can take about twice as
     * long before the call fails.
     */
    private static final int TIMEOUT_MS = 5000;

    public void guestLogin(String deviceId, RequestCallback cb) {
        request(REQUEST_GUEST_LOGIN, "login/guest", cb, "device_id", deviceId);
    }

    public void googleLogin(String externalId, String email, String deviceId, RequestCallback cb) {
        request(REQUEST_GOOGLE_LOGIN, "login/google", cb,
                "google_id", externalId, "email", email, "device_id", deviceId);
    }

    public void facebookLogin(String tokenForBusiness, String accessToken, String email, String deviceId,
                              RequestCallback cb) {
        request(REQUEST_FACEBOOK_LOGIN, "login/facebook", cb, "token_for_business", tokenForBusiness,
                "fb_access_token", accessToken, "email", email, "device_id", deviceId);
    }

    /** Sends the saved token; it also becomes SDKUtil's token, which auto login has not set yet. */
    public void getProfile(Context context, RequestCallback cb) {
        // Prefs returns "" when nothing is stored, so the request still goes out with an empty
        // access_token.
        String token = Prefs.getAccessToken(context);
        SDKUtil.setAccessToken(token);
        request(REQUEST_PROFILE, "user/profile", cb, "access_token", token);
    }

    public void checkEmail(String email, String deviceId, RequestCallback cb) {
        request(REQUEST_CHECK_EMAIL, "email/check", cb, "email", email, "device_id", deviceId);
    }

    public void trackAppOpen(String appId, String deviceId, String orderId, String productId, String moneyValue,
                             RequestCallback cb) {
        request(REQUEST_APP_OPEN, "track/app_open", cb, "app_id", appId, "device_id", deviceId,
                "order_id", orderId, "product_id", productId, "money_value", moneyValue);
    }

    /** POSTs the name/value pairs to server_url + path off the main thread. */
    private void request(final int code, final String path, final RequestCallback cb, final String... params) {
        // The handler is created for the main looper, so request may be called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // This is posted before the worker starts and the result is posted later to the same
        // queue, so onStart always runs first.
        main.post(() -> cb.onStart(code));
        new Thread(() -> {
            boolean ok = false;
            String body;
            try {
                StringBuilder form = new StringBuilder();
                // params must alternate name and value, so their count must be even; for example
                // ("email", "a b", "device_id", "x") becomes email=a+b&device_id=x.
                for (int i = 0; i < params.length; i += 2) {
                    if (i > 0) form.append('&');
                    String value = params[i + 1] == null ? "" : params[i + 1];
                    // Only values are URL-encoded; names are appended as given.
                    form.append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(SDKUtil.server_url + path).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // Only 200 counts as success; any other status, 201 included, fails with a body
                // such as "HTTP 404".
                ok = status == 200;
                body = ok ? new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "HTTP " + status;
                conn.disconnect();
            } catch (IOException e) {
                // A message-less exception yields the text "null" through String.valueOf.
                body = String.valueOf(e.getMessage());
            }
            final boolean success = ok;
            final String result = body;
            main.post(() -> {
                if (success) {
                    cb.onSuccess(code, result);
                } else {
                    cb.onFailure(code, result);
                }
            });
        }).start();
    }
}
