/*
 * Stores the SDK's login state in one private SharedPreferences file, under fixed keys.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored login state, kept in one SharedPreferences file. */
public class Prefs {
    private static final String FILE = "vallenix_sdk";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String token) {
        // apply writes to disk in the background, but an immediate getAccessToken already sees the
        // new value.
        prefs(context).edit().putString("access_token", token).apply();
    }

    /** Returns "" when no token is stored. */
    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", "");
    }

    /**
     * The user name and guest flag are only written here and have no getter in this class.
     */
    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString("user_name", userName).apply();
    }

    public static void saveIsGuest(Context context, boolean isGuest) {
        prefs(context).edit().putBoolean("is_guest", isGuest).apply();
    }
}
