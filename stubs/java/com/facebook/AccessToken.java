// Stand-in for the Facebook SDK's AccessToken (the real SDK is not available here).
package com.facebook;

/**
 * A signed-in Facebook account: its token, user id, and the name and email the Graph stand-in answers.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The last signed-in token, or null before any sign-in and after logOut. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
