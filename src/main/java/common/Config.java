package common;

/**
 * SDK-wide settings: the screen size ACESDK records, the login state and the dialog colours
 * (as "#rrggbb" strings for Color.parseColor).
 */
public class Config {
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isGuest;
    public static int googleSignInRequestCode = 9001;
    /** The Welcome card offers Switch Account when true. */
    public static boolean showSwitchAccount = true;

    public static String dialogBackgroundColor = "#ffffff";
    public static String facebookButtonColor = "#3b5998";
    public static String googleButtonColor = "#c62828";
    public static String dividerColor = "#d0d0d0";
    public static String secondaryTextColor = "#757575";
    /** Same as the dialog background, so the "or" label masks the divider behind it. */
    public static String orTextBackgroundColor = "#ffffff";
    public static String accountButtonColor = "#2e7d32";
    /** Light, because the guest button's text is black. */
    public static String guestButtonColor = "#e0e0e0";
    public static String headerTextColor = "#4091d9";
    public static String hintTextColor = "#9e9e9e";
    public static String buttonColor = "#1976d2";
    public static String textColor = "#212121";
    public static String subTextColor = "#757575";
    public static String primaryColor = "#1976d2";
}
