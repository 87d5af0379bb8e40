// Stand-in for Google Sign-In's GoogleSignInStatusCodes (Play services are not available here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
