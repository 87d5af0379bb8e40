/*
 * Holds the SDK's process-wide state in static fields: game settings read from an asset file, plus
 * the logged-in user's id, name and token. Other classes read these fields directly; for instance,
 * ApiClient builds every URL from server_url, and TrackingHelper sends app_id. Also supplies small
 * helpers for device id, tablet detection, dp conversion, image decoding and pressed-state
 * selectors that the dialogs use.
 */
package com.vallenix.sdk.models;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Static SDK state (game settings, the logged-in user) and small view helpers. */
public class SDKUtil {
    /**
     * This stays empty until loadGameInfos succeeds.
     */
    public static String app_id = "";
    public static String af_dev_key = "";
    /** Base URL of the account server, e.g. "http://127.0.0.1:8765/". */
    public static String server_url = "";
    /**
     * The default is "en".
     */
    public static String sdk_language = "en";
    public static String LastLoginMsg = "";

    /**
     * The user fields are private and reached only through the accessors below.
     */
    private static String UserID = "";
    private static String UserName = "";
    private static String AccessToken = "";

    public static String getUserID() { return UserID; }

    public static void setUserID(String userID) { UserID = userID; }

    public static String getUserName() { return UserName; }

    public static void setUserName(String userName) { UserName = userName; }

    public static String getAccessToken() { return AccessToken; }

    public static void setAccessToken(String accessToken) { AccessToken = accessToken; }

    /** Reads app_id, af_dev_key and server_url from assets/game_info.json; a read error is only logged. */
    public static void loadGameInfos(Activity activity) {
        // getString throws when a key is missing, and the fields are set in order, so a missing
        // af_dev_key leaves app_id set and server_url unchanged.
        try (InputStream in = activity.getAssets().open("game_info.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            app_id = json.getString("app_id");
            af_dev_key = json.getString("af_dev_key");
            // ApiClient appends paths without a separator, so this value must end with "/".
            server_url = json.getString("server_url");
        } catch (Exception e) {
            Log.e("SDKUtil", "Cannot read game_info.json", e);
        }
    }

    /** Decodes an image and closes its stream; no stream (a missing class resource) gives null. */
    public static Bitmap decodeImage(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return BitmapFactory.decodeStream(stream);
        }
    }

    /** Decodes an app asset as decodeImage does; an asset that the app lacks gives null. */
    public static Bitmap decodeAsset(Context context, String name) throws IOException {
        // Only FileNotFoundException becomes null; any other IOException from open propagates to
        // the caller.
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (FileNotFoundException e) {
            return null;
        }
        return decodeImage(in);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isTablet(Context context) {
        // The size bits are masked out, and both LARGE and XLARGE pass because XLARGE ranks above
        // LARGE; SMALL, NORMAL and UNDEFINED do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, at density 3.0, 30 dp gives 90 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static StateListDrawable makeDrawableSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable uses the first matching entry, and the empty state set matches
        // everything, so pressed must be added first.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    public static ColorStateList makeColorSelector(int normal, int pressed) {
        // The same first-match rule holds here, so the pressed entry comes before the catch-all
        // entry.
        return new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressed, normal});
    }
}
