// Stand-in for the Facebook SDK's LoginManager (the real SDK is not available here).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds the sign-in request code and the extra keys of the sign-in intent and its result.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Action of the intent LoginButton starts; it carries EXTRA_PERMISSIONS and EXTRA_AUTH_TYPE. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_AUTH_TYPE = "auth_type";
    /** Result extras: the signed-in account, or an error message. */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
