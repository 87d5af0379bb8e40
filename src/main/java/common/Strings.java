/*
 * Holds every user-facing SDK text in public static fields that the dialogs read when they build
 * their views. The static initializer fills them in English. setLanguage rewrites all of them at
 * once through apply, which picks each text from a two-way choice. Views built before a switch
 * keep their old text, so setLanguage should run before any dialog is created.
 */
package common;

import android.content.Context;

/**
 * Every text the SDK shows, in English (the default) or Vietnamese. Callers replace "@code" and
 * "@username" where a text has them; autoLoginIn and the *LoginError/facebookProfileError texts
 * are followed by a value.
 */
public class Strings {
    /**
     * These fields are left non-final so apply can overwrite them on each language change.
     */
    public static String ERROR_CODE_TITLE_FORMAT, LISTENER_NULL, ORDER_ID_INVALID, ORDER_INFO_INVALID,
            PAYMENT_ERROR_MESSAGE, PAYMENT_FAILED_FORMAT, PAYMENT_SUCCESS_TITLE, PRICE_INVALID,
            PRODUCT_ID_INVALID, TITLE_ERROR, USER_ID_INVALID, accountButtonText, autoLoginIn,
            continueText, emailHint, emailLoginTitle, emptyEmailMessage, errorTitle, errorTitleWithCode,
            facebookButtonText, facebookErrorTitle, facebookLoginError, facebookProfileError, footerText,
            genericErrorMessage, googleButtonText, googleLoginError, guestButtonText, loginErrorTitle,
            loginTitle, logoutText, noticeTitle, orText, requestErrorMessage, submitButtonText,
            successTitle, switchAccountText, welcomeUser, settingsTitle, emailEntryText,
            switchAccountMessage, confirmText, cancelText;

    static {
        // Running this at class load means no field is ever null when first read.
        apply(false);
    }

    /** "vi" selects Vietnamese; any other value selects English. */
    public static void setLanguage(Context context, String lang) {
        // Only lang decides the language: "vi" gives Vietnamese, while "VI" or "vi-VN" gives
        // English because equals is case-sensitive.
        apply("vi".equals(lang));
    }

    /**
     * Each assignment picks the Vietnamese text when vi is true, and the English text otherwise.
     */
    private static void apply(boolean vi) {
        // This holds the same text as errorTitle; both expect "@code" to be replaced.
        ERROR_CODE_TITLE_FORMAT = vi ? "Lỗi (@code)" : "Error (@code)";
        LISTENER_NULL = vi ? "Chưa có trình nhận kết quả thanh toán" : "The payment listener is missing";
        ORDER_ID_INVALID = vi ? "Mã đơn hàng không hợp lệ" : "Invalid order ID";
        ORDER_INFO_INVALID = vi ? "Thông tin đơn hàng không hợp lệ" : "Invalid order information";
        PAYMENT_ERROR_MESSAGE = vi ? "Không thể xử lý thanh toán, vui lòng thử lại" : "The payment could not be processed, please try again";
        // For example, with code 7 the English text becomes "Payment failed (7)" once "@code" is
        // replaced.
        PAYMENT_FAILED_FORMAT = vi ? "Thanh toán thất bại (@code)" : "Payment failed (@code)";
        PAYMENT_SUCCESS_TITLE = vi ? "Thanh toán thành công" : "Payment successful";
        PRICE_INVALID = vi ? "Giá không hợp lệ" : "Invalid price";
        PRODUCT_ID_INVALID = vi ? "Mã sản phẩm không hợp lệ" : "Invalid product ID";
        TITLE_ERROR = vi ? "Lỗi" : "Error";
        USER_ID_INVALID = vi ? "Mã người dùng không hợp lệ" : "Invalid user ID";
        accountButtonText = vi ? "Tài khoản" : "Account";
        // The trailing space separates the text from the countdown value appended after it.
        autoLoginIn = vi ? "Tự động đăng nhập sau " : "Auto login in ";
        continueText = vi ? "Tiếp tục" : "Continue";
        emailHint = vi ? "Địa chỉ email" : "Email address";
        emailLoginTitle = vi ? "Đăng nhập bằng email" : "Email login";
        emptyEmailMessage = vi ? "Vui lòng nhập email" : "Please enter your email";
        errorTitle = vi ? "Lỗi (@code)" : "Error (@code)";
        errorTitleWithCode = vi ? "Mã lỗi: @code" : "Error code: @code";
        facebookButtonText = vi ? "Đăng nhập bằng Facebook" : "Login with Facebook";
        facebookErrorTitle = vi ? "Lỗi Facebook" : "Facebook error";
        // This text ends in ": " so the error detail can follow directly, as with googleLoginError
        // and facebookProfileError.
        facebookLoginError = vi ? "Đăng nhập Facebook thất bại: " : "Facebook login failed: ";
        facebookProfileError = vi ? "Không tải được thông tin Facebook: " : "Cannot load the Facebook profile: ";
        footerText = vi ? "Tiếp tục nghĩa là bạn đồng ý với Điều khoản dịch vụ" : "By continuing you agree to the Terms of Service";
        genericErrorMessage = vi ? "Đã có lỗi xảy ra, vui lòng thử lại" : "Something went wrong, please try again";
        googleButtonText = vi ? "Đăng nhập bằng Google" : "Login with Google";
        googleLoginError = vi ? "Đăng nhập Google thất bại: " : "Google login failed: ";
        guestButtonText = vi ? "Chơi với tư cách khách" : "Play as guest";
        loginErrorTitle = vi ? "Lỗi đăng nhập" : "Login error";
        loginTitle = vi ? "Đăng nhập" : "Login";
        logoutText = vi ? "Đăng xuất" : "Logout";
        noticeTitle = vi ? "Thông báo" : "Notice";
        orText = vi ? "hoặc" : "or";
        requestErrorMessage = vi ? "Không thể kết nối máy chủ, vui lòng thử lại" : "Cannot reach the server, please try again";
        submitButtonText = vi ? "Gửi" : "Submit";
        successTitle = vi ? "Thành công" : "Success";
        switchAccountText = vi ? "Đổi tài khoản" : "Switch account";
        // "@username" is replaced with the user's name before display.
        welcomeUser = vi ? "Xin chào, @username" : "Welcome, @username";
        // The settings dialog header shares its text with accountButtonText.
        settingsTitle = vi ? "Tài khoản" : "Account";
        emailEntryText = vi ? "Đăng nhập bằng email" : "Login with email";
        switchAccountMessage = vi ? "Bạn có muốn đổi sang tài khoản khác không?" : "Do you want to switch to another account?";
        confirmText = vi ? "Đồng ý" : "Yes";
        // confirmText and cancelText label the two choices offered with switchAccountMessage.
        cancelText = vi ? "Hủy" : "Cancel";
    }
}
