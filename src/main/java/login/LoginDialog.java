/*
 * Builds and runs the login dialog, which offers Facebook, Google, account and guest sign-in. Each
 * path ends in the same chain: a provider or device identity goes to ApiClient, an access token
 * comes back and is stored in SDKUtil and Prefs, and fetchUserProfile then loads the profile. A
 * successful profile load dismisses this dialog and opens WelcomeDialog. Layout sizes come from
 * dialogWidth, dialogHeight and density, so updateDialogSize must run before buildLayout, as the
 * constructor does. The host Activity must pass its activity results to onActivityResult so that
 * Google and Facebook sign-in can finish. Failures show a confirm dialog whose title carries a
 * numeric code.
 */
package login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.sdk.ACESDK;
import com.vallenix.sdk.R;
import com.vallenix.sdk.models.SDKUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import network.RequestCallback;
import common.Config;
import common.Prefs;
import common.Strings;
import api.ApiClient;

/**
 * The Context given here is cast to Activity in several places, so it must be an Activity or those
 * casts throw ClassCastException.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for views, assets, prefs and device id, and cast to Activity for UI-thread posting and
     * startActivityForResult.
     */
    private final Context context;
    /**
     * Passed on to WelcomeDialog, SettingsDialog and showLoginView, and told onLoginFailed when a
     * manual login fails at the profile step.
     */
    private final ACESDK.OnLoginListener loginListener;
    /**
     * Receives Facebook login results through onActivityResult. It is created in the constructor,
     * so the null check there only matters if it is cleared elsewhere.
     */
    CallbackManager callbackManager = null;
    /**
     * Created lazily by startFacebookLogin and never added to the layout; it only serves to start
     * the Facebook login flow.
     */
    LoginButton facebookLoginButton = null;
    private Button guestButton;
    private Button accountButton;
    /**
     * Set only when no Google account is already signed in and the sign-in screen must be
     * launched.
     */
    private GoogleSignInClient googleClient;
    /**
     * Pixel size of the dialog content, computed by updateDialogSize and read by buildLayout for
     * every row and button size.
     */
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Display density read in updateDialogSize; scaleForDensity buckets it to adjust font sizes.
     */
    private float density;
    private LinearLayout rootLayout;

    /**
     * Loaded once from app assets in the constructor and shared by the title, buttons and footer.
     */
    Typeface mediumFont;
    Typeface regularFont;
    Typeface lightFont;
    Typeface semiboldFont;

    public LoginDialog(Context context, ACESDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;

        mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-MEDIUM.TTF");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-REGULAR.TTF");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-LIGHT.TTF");
        semiboldFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-SEMIBOLD.TTF");

        // Must be requested before setContentView, or the window feature call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the rounded corners of rootLayout's own
        // background show instead of a rectangular window.
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);
        callbackManager = CallbackManager.Factory.create();
        // Sizing runs before buildLayout because buildLayout reads dialogWidth, dialogHeight and
        // density; reversing the order would lay out with zero sizes.
        updateDialogSize(Config.screenWidth, Config.screenHeight);
        buildLayout();
        setContentView(rootLayout);

        // Together with setCanceledOnTouchOutside(false), this keeps the user from closing the
        // dialog except through a login path or the account button.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the release of the back key is swallowed; Dialog cancels on that release,
                // so consuming it blocks the cancel while the press still passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        setCanceledOnTouchOutside(false);
    }

    /**
     * Shrinks font scale factors on dense screens and enlarges them on low-density screens. For
     * example, density 3.0 gives 0.20 × 0.6 = 0.12, and density 1.5 gives 0.13 × 1.15 ≈ 0.15.
     * Densities from 2.0 up to 3.0, and any below 1.0, return the scale unchanged.
     */
    private double scaleForDensity(double scale) {
        if (density >= 4.0) {
            return scale * 0.4;
        } else if (density >= 3.0 && density < 4.0) {
            return scale * 0.6;
        } else if (density >= 2.0) {
            return scale;
        } else if (density >= 1.5 && density < 2.0) {
            return scale * 1.15;
        } else if (density >= 1.0 && density < 1.5) {
            return scale * 1.35;
        }
        return scale;
    }

    /**
     * Starts guest sign-in using only the device id. On code 1 the loading dialog is left showing
     * and fetchUserProfile takes over; every other outcome hides it and shows an error.
     */
    private void guestLogin() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                ACESDK.mACESDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // A code of 1 means success. Any other code is shown to the user with the
                    // server's msg, for example code 5 turns "@code" in the title into "5".
                    if (code == 1) {
                        // The token is kept in memory through SDKUtil and persisted through Prefs,
                        // so autoLoginOrShow can find it on the next launch.
                        String access_token = json.getJSONObject("data").getString("access_token");
                        SDKUtil.setAccessToken(access_token);
                        Prefs.saveAccessToken(context, access_token);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchUserProfile(false);
                            }
                        });
                    } else {
                        ACESDK.mACESDK.showLoadingDialog(context, false);
                        String msg = json.getString("msg");
                        String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(code));
                        ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON, or that lacks code, data or
                    // access_token, is reported with the fixed code -99.
                    ACESDK.mACESDK.showLoadingDialog(context, false);
                    String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.genericErrorMessage;
                    ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                ACESDK.mACESDK.showLoadingDialog(context, false);
                // Transport failures are always reported with code 404, whatever the request
                // actually returned.
                String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(404));
                String msg = Strings.genericErrorMessage;
                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            }
        };
        String deviceId = SDKUtil.getDeviceId(context);
        ApiClient client = new ApiClient();
        client.guestLogin(deviceId, callback);
    }

    /**
     * Fetches the Facebook user's graph fields for the given token and passes them, with the
     * token, to loginWithFacebookProfile.
     */
    private void loadFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A null object means the graph request failed, so the message is
                            // built from the response's error.
                            if (object != null) {
                                loginWithFacebookProfile(object, accessToken);
                            } else {
                                String title_errors = Strings.loginErrorTitle;
                                String msg = Strings.facebookProfileError + response.getError().getErrorMessage();
                                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                            }
                        } catch (Exception e) {
                            String title_errors = Strings.loginErrorTitle;
                            String msg = Strings.facebookProfileError;
                            ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // token_for_business and email are the fields loginWithFacebookProfile reads; id, name and
        // ids_for_business are requested but not used in this class.
        parameters.putString("fields", "id,name,email,token_for_business,ids_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Sends the Google account id and email with the device id to the backend. Unlike the guest
     * and Facebook paths, it hides the loading dialog before parsing the reply.
     */
    private void loginWithGoogle(GoogleSignInAccount account) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                ACESDK.mACESDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                ACESDK.mACESDK.showLoadingDialog(context, false);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // msg is read before the code is checked, so a reply without msg goes to the
                    // -99 branch even when the code is 1.
                    String msg = json.getString("msg");
                    if (code == 1) {
                        String access_token = json.getJSONObject("data").getString("access_token");
                        SDKUtil.setAccessToken(access_token);
                        Prefs.saveAccessToken(context, access_token);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchUserProfile(false);
                            }
                        });
                    } else {
                        String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(code));
                        ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                    }
                } catch (JSONException e) {
                    // The stack trace is printed only here; the other login callbacks show the -99
                    // error without logging.
                    e.printStackTrace();
                    String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.genericErrorMessage;
                    ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                ACESDK.mACESDK.showLoadingDialog(context, false);
                String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(404));
                String msg = Strings.genericErrorMessage;
                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            }
        };
        String deviceId = SDKUtil.getDeviceId(context);
        String email = account.getEmail();
        String externalId = account.getId();
        ApiClient client = new ApiClient();
        client.googleLogin(externalId, email, deviceId, callback);
    }

    /**
     * Unwraps the sign-in result: a successful task continues to loginWithGoogle, and failures
     * arrive as ApiException.
     */
    private void handleGoogleResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginWithGoogle(account);
        } catch (ApiException e) {
            e.printStackTrace();
            // A user-cancelled sign-in is ignored silently and leaves the login dialog as it was;
            // every other status shows the exception text.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // user cancelled the sign-in
            } else {
                String title_errors = Strings.loginErrorTitle;
                String msg = Strings.googleLoginError + e.getLocalizedMessage();
                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            }
        }
    }

    /**
     * Exchanges Facebook identity for a backend token. It needs token_for_business from the graph
     * object, and sends it with the Facebook access token, email and device id.
     */
    private void loginWithFacebookProfile(JSONObject object, final AccessToken accessTokenInput) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                ACESDK.mACESDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    final int code = json.getInt("code");
                    if (code == 1) {
                        String access_token = json.getJSONObject("data").getString("access_token");
                        SDKUtil.setAccessToken(access_token);
                        Prefs.saveAccessToken(context, access_token);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchUserProfile(false);
                            }
                        });
                    } else {
                        ACESDK.mACESDK.showLoadingDialog(context, false);
                        String msg = json.getString("msg");
                        String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(code));
                        ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                    }
                } catch (JSONException e) {
                    ACESDK.mACESDK.showLoadingDialog(context, false);
                    String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(-99));
                    String msg = Strings.genericErrorMessage;
                    ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                ACESDK.mACESDK.showLoadingDialog(context, false);
                String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(404));
                String msg = Strings.genericErrorMessage;
                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            }
        };
        // The callback above is only created here; no network call happens until the checks below
        // pass.
        String accessToken = accessTokenInput.getToken();
        String fbTokenForBusiness = "";
        String email = "";
        // Both fields start as "" and are read in order. If token_for_business is missing, email
        // is not read; if only email is missing, the token is kept and email stays "".
        try {
            fbTokenForBusiness = object.getString("token_for_business");
            email = object.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a business token the backend call is skipped and error -101 is shown. The
        // loading dialog was never started, so there is nothing to hide.
        if (fbTokenForBusiness.length() == 0) {
            String title_errors = Strings.facebookErrorTitle;
            String msg = Strings.genericErrorMessage + ", (-101)";
            ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            return;
        }
        String deviceId = SDKUtil.getDeviceId(context);
        ApiClient client = new ApiClient();
        client.facebookLogin(fbTokenForBusiness, accessToken, email, deviceId, callback);
    }

    /**
     * Loads the profile for the stored access token. autoLogin is true only from autoLoginOrShow,
     * when this dialog has not been shown; in that case any failure logs out and calls
     * showLoginView instead of reporting to the listener.
     */
    private void fetchUserProfile(final boolean autoLogin) {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onStart(int requestCode) {
                ACESDK.mACESDK.showLoadingDialog(context, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                // The raw profile response is written to logcat under the tag PROFILE==.
                Log.d("PROFILE==", response);
                ACESDK.mACESDK.showLoadingDialog(context, false);
                Activity activity = (Activity) context;
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // On code 1, lastloginmsg, userid, username and isguest are all required; a
                    // missing one throws JSONException and goes to the failure branch below.
                    if (code == 1) {
                        JSONObject data = json.getJSONObject("data");
                        SDKUtil.LastLoginMsg = data.getString("lastloginmsg");
                        SDKUtil.setUserID(data.getString("userid"));
                        String userName = data.getString("username");
                        SDKUtil.setUserName(userName);
                        Prefs.saveUserName(context, userName);
                        // Config.isGuest is set in memory and saved through Prefs, so the guest
                        // flag survives restarts.
                        Config.isGuest = data.getBoolean("isguest");
                        Prefs.saveIsGuest(context, Config.isGuest);
                        // The dialog change is posted to the UI thread because this callback may
                        // not run on it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                new WelcomeDialog(context, loginListener).show();
                            }
                        });
                    } else {

                        // For a stored token that the server rejects, logout clears the session
                        // and showLoginView opens the login screen again. A failed logout does
                        // nothing, so no dialog appears.
                        if (autoLogin) {
                            ACESDK.mACESDK.logout(new ACESDK.OnLogoutListener() {
                                @Override
                                public void onLogoutSuccessful() {
                                    // return login dialog
                                    ACESDK.mACESDK.showLoginView(context, loginListener);
                                }

                                @Override
                                public void onLogoutFailed() {
                                }
                            });
                        } else {
                            String msg = json.getString("msg");
                            // The listener is told about the failure before the error dialog is
                            // shown.
                            loginListener.onLoginFailed();
                            String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(code));
                            ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                        }
                    }
                } catch (JSONException e) {
                    // A profile reply that cannot be parsed is handled like a rejected one:
                    // auto-login logs out, and a manual login reports failure with code -99.
                    if (autoLogin) {
                        ACESDK.mACESDK.logout(new ACESDK.OnLogoutListener() {
                            @Override
                            public void onLogoutSuccessful() {
                                // return login dialog
                                ACESDK.mACESDK.showLoginView(context, loginListener);
                            }

                            @Override
                            public void onLogoutFailed() {
                            }
                        });
                    } else {
                        loginListener.onLoginFailed();
                        String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(-99));
                        String msg = Strings.genericErrorMessage;
                        ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String response) {
                ACESDK.mACESDK.showLoadingDialog(context, false);
                // A network failure follows the same split, with code 404 for the manual case.
                if (autoLogin) {
                    ACESDK.mACESDK.logout(new ACESDK.OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {
                            // return login dialog
                            ACESDK.mACESDK.showLoginView(context, loginListener);
                        }

                        @Override
                        public void onLogoutFailed() {
                        }
                    });
                } else {
                    loginListener.onLoginFailed();
                    String title_errors = Strings.errorTitleWithCode.replace("@code", String.valueOf(404));
                    String msg = Strings.genericErrorMessage;
                    ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
                }
            }
        };
        ApiClient client = new ApiClient();
        client.getProfile(context, callback);
    }

    /**
     * Starts Facebook login by clicking a hidden LoginButton that asks for public_profile and
     * email. The "rerequest" auth type lets permissions the user declined earlier be asked for
     * again.
     */
    private void startFacebookLogin() {
        // The button is created once and reused on later taps.
        if (facebookLoginButton == null) {
            facebookLoginButton = new LoginButton(context);
            facebookLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
            facebookLoginButton.setAuthType("rerequest");
        }
        // The click starts the Facebook login activity; its result reaches callbackManager only
        // through onActivityResult.
        facebookLoginButton.performClick();
        // Registers a callback on callbackManager each time this method runs.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                // A successful login continues with the graph profile request for the new token.
                loadFacebookProfile(loginResult.getAccessToken());

            }

            // Cancelling Facebook login does nothing and leaves this dialog open.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

                // The error text from the Facebook SDK is appended to the standard Facebook login
                // error message.
                String title_errors = Strings.loginErrorTitle;
                String msg = Strings.facebookLoginError + error.getMessage();
                ACESDK.mACESDK.showConfirmDialog(title_errors, msg);
            }

        });
    }

    /**
     * Reuses an account that is already signed in to Google and skips the sign-in screen.
     * Otherwise it launches the Google sign-in activity with email scope.
     */
    private void startGoogleLogin() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            loginWithGoogle(account);
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            googleClient = GoogleSignIn.getClient(context, gso);
            // The result returns to the host Activity under Config.googleSignInRequestCode and
            // reaches handleGoogleResult only if that Activity passes it to onActivityResult here.
            Intent signInIntent = googleClient.getSignInIntent();
            ((Activity) context).startActivityForResult(signInIntent, Config.googleSignInRequestCode);
        }
    }

    /**
     * Updates the three sizing fields and nothing else, so views already built keep their sizes
     * until buildLayout runs again.
     */
    public void updateDialogSize(int width, int height) {
        if (SDKUtil.isTablet(context)) {
            // On tablets the height is half the shorter side plus 30 dp, and the width is 1.5
            // times the height. For example, with a 1600 px short side and 30 dp = 60 px, the
            // height is 860 and the width is 1290.
            dialogHeight = Math.min(width, height) / 2 + (int) SDKUtil.convertDpToPixel(30, context);
            dialogWidth = 3 * dialogHeight / 2;
        } else {
            // On a portrait phone the dialog is a square, 30 dp narrower than the screen. For
            // example, with a width of 1080 and 30 dp = 90 px, it is 990 × 990.
            if (width < height) {
                dialogWidth = width - (int) SDKUtil.convertDpToPixel(30, context);
                dialogHeight = dialogWidth;
            } else {
                // On a landscape phone the height is the screen height minus 50 dp, and the width
                // is that height plus 60 dp. For example, with a height of 1080 and dp = 3 px, the
                // height is 930 and the width is 1110.
                dialogHeight = height - (int) SDKUtil.convertDpToPixel(50, context);
                dialogWidth = dialogHeight + (int) SDKUtil.convertDpToPixel(60, context);
            }
        }
        // Density is set last, but buildLayout reads it only through scaleForDensity, after this
        // method returns.
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Must be called by the host Activity with its own activity results. The Google request code
     * is checked first; any other code goes to the Facebook callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Config.googleSignInRequestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleResult(task);
        } else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the whole view tree in code: a rounded root, a title header, then one column holding
     * the Facebook and Google rows, an "or" divider, the account and guest buttons, and a footer.
     * Button ids 1 to 4 are what onClick switches on.
     */
    public void buildLayout() {
        try {
            rootLayout = new LinearLayout(context);

            // Each image is looked up in three places: a classpath resource, then an app asset,
            // then the packaged drawable. The first one that decodes is used.
            Bitmap bitmap = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg.png"));
            if(bitmap == null){
                bitmap = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (bitmap == null) bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            // This bitmap drawable is created but never attached to any view.
            BitmapDrawable background = new BitmapDrawable(context.getResources(), bitmap);

            GradientDrawable dialogBackground = new GradientDrawable();
            dialogBackground.setShape(GradientDrawable.RECTANGLE);
            dialogBackground.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
            dialogBackground.setColor(Color.parseColor(Config.dialogBackgroundColor));

            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            // RelativeLayout parameters with centering are set, but the view is the dialog's
            // content root, so the window's own container decides how they apply.
            RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
            rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(rootParams);

            rootLayout.setBackground(dialogBackground);


            // The inner column is fixed to the full dialog size, and everything below is stacked
            // inside it.
            LinearLayout columnLayout = new LinearLayout(context);
            LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            columnLayoutParams.setMargins(0, 0, 0, 0);
            columnLayout.setLayoutParams(columnLayoutParams);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.addView(columnLayout);

            // All vertical sizes come from a sixth of the dialog height. For example, a height of
            // 990 gives rowHeight 165, padding (int)(57.75 / 2) = 28, and buttonHeight 165 − 57 /
            // 2 = 165 − 28 = 137.
            int rowHeight = dialogHeight / 6;
            // The integer cast is applied before the division, so 0.35 × rowHeight is truncated
            // first and then halved with integer division.
            int buttonHeight = rowHeight - (int) (0.35 * rowHeight) / 2;
            int margin15 = (int) SDKUtil.convertDpToPixel(15, context);
            int buttonWidth = dialogWidth - margin15 * 2;
            int radius = (int) SDKUtil.convertDpToPixel(6, context);
            int padding = (int) (0.35 * rowHeight / 2);

            // title
            float radius8Px = SDKUtil.convertDpToPixel(8, context);

            // Corner radii go in pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the top two corners of the header are rounded.
            GradientDrawable headerBackground = new GradientDrawable();
            headerBackground.setShape(GradientDrawable.RECTANGLE);
            headerBackground.setCornerRadii(new float[]{radius8Px, radius8Px, radius8Px, radius8Px, 0, 0, 0, 0});
            headerBackground.setColor(Color.TRANSPARENT);
            RelativeLayout headerLayout = new RelativeLayout(context);
            // The header takes three quarters of a row, for example (int)(165 × 0.75) = 123 px.
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(dialogWidth, (int) (rowHeight * 0.75));
            headerParams.setMargins(0, 0, 0, 0);
            headerLayout.setLayoutParams(headerParams);
            headerLayout.setBackground(headerBackground);
            // setElevation exists only from API 21, so older devices get no shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                headerLayout.setElevation(2);
            }
            columnLayout.addView(headerLayout);


            // The title font is 20 % of a row before the density adjustment. For example, at
            // density 3 with rowHeight 165, 0.12 × 165 = 19.8, which is used as dip.
            double scale = scaleForDensity(0.20);
            float fontSize = (float) (scale * rowHeight);
            TextView headerTitle = new TextView(context);
            RelativeLayout.LayoutParams headerTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            headerTitleParams.setMargins(0, 0, 0, 0);
            headerTitle.setLayoutParams(headerTitleParams);
            headerTitle.setText(Strings.loginTitle);
            headerTitle.setPadding(0, padding, 0, 0);
            headerTitle.setGravity(Gravity.CENTER);
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            headerTitle.setTypeface(lightFont);
            headerTitle.setTextColor(Color.parseColor("#4091d9"));
            headerLayout.addView(headerTitle);

            // row
            scale = scaleForDensity(0.13);
            // Button and footer text use 13 % of a row, adjusted for density.
            fontSize = (float) (scale * rowHeight);
            LinearLayout row = new LinearLayout(context);
            // The button area is 5.25 rows tall and is pushed down by padding below the header.
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(dialogWidth, (int) (5.25 * rowHeight));
            rowParams.setMargins(0, padding, 0, 0);
            row.setLayoutParams(rowParams);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            columnLayout.addView(row);

            GradientDrawable bg_btn_facebook = new GradientDrawable();
            bg_btn_facebook.setShape(GradientDrawable.RECTANGLE);
            bg_btn_facebook.setCornerRadius(radius);
            bg_btn_facebook.setColor(Color.parseColor(Config.facebookButtonColor));

            GradientDrawable bg_ic_login = new GradientDrawable();
            bg_ic_login.setShape(GradientDrawable.RECTANGLE);
            bg_ic_login.setCornerRadius(radius / 2);
            bg_ic_login.setColor(Color.WHITE);

            // Each provider row is a RelativeLayout with a white rounded icon tile on the left and
            // a full-width transparent Button laid over it to take the taps.
            RelativeLayout fl = new RelativeLayout(context);
            LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            flParams.setMargins(0, 0, 0, 0);
            fl.setLayoutParams(flParams);
            StateListDrawable drawable = SDKUtil.makeDrawableSelector(bg_btn_facebook, bg_btn_facebook);
            fl.setBackground(drawable);
            row.addView(fl);
            Bitmap bm = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_ic_face.png"));
            if(bm == null){
                bm = SDKUtil.decodeAsset(getContext(), "sdk_ic_face.png");
            }
            if (bm == null) bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_face);
            int margin2 = (int) SDKUtil.convertDpToPixel(2, context);
            ImageView imageView = new ImageView(context);
            // The icon is a square buttonHeight on a side, with a 2 dp margin and the padding
            // inset so the logo sits inside the white tile.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageParams.setMargins(margin2, margin2, margin2, margin2);
            imageView.setLayoutParams(imageParams);
            imageView.setPadding(padding, padding, padding, padding);
            drawable = SDKUtil.makeDrawableSelector(bg_ic_login, bg_ic_login);
            imageView.setBackground(drawable);
            imageView.setImageBitmap(bm);
            fl.addView(imageView);
            // buttonSelector is used for white-background buttons and buttonSelector2 for the
            // guest button; which state each color belongs to is set by SDKUtil.makeColorSelector.
            ColorStateList buttonSelector = SDKUtil.makeColorSelector(Color.WHITE, Color.RED);
            ColorStateList buttonSelector2 = SDKUtil.makeColorSelector(Color.BLACK, Color.RED);

            Button btn = new Button(context);
            // The fixed ids 1 to 4 are matched by the onClick switch, so changing one here means
            // changing the case there too.
            btn.setId(1);
            // The button is as wide as the row and added after the icon, so it covers the whole
            // row and sits above the icon. A tap anywhere in the row reaches onClick.
            RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn.setLayoutParams(btnParams);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setText(Strings.facebookButtonText);
            btn.setTransformationMethod(null);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            btn.setTypeface(semiboldFont);
            btn.setTextColor(buttonSelector);
            btn.setOnClickListener(this);
            fl.addView(btn);

            GradientDrawable bg_btn_google = new GradientDrawable();
            bg_btn_google.setShape(GradientDrawable.RECTANGLE);
            bg_btn_google.setCornerRadius(radius);
            bg_btn_google.setColor(Color.parseColor(Config.googleButtonColor));

            // The Google row reuses fl and the other local variables but has its own margins,
            // padding above and below, which space it from the Facebook row and the divider.
            fl = new RelativeLayout(context);
            LinearLayout.LayoutParams googleParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            googleParams.setMargins(0, padding, 0, padding);
            fl.setLayoutParams(googleParams);
            drawable = SDKUtil.makeDrawableSelector(bg_btn_google, bg_btn_google);
            fl.setBackground(drawable);
            row.addView(fl);
            bm = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_ic_gg.png"));
            if(bm == null){
                bm = SDKUtil.decodeAsset(getContext(), "sdk_ic_gg.png");
            }
            if (bm == null) bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_gg);
            imageView = new ImageView(context);
            RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
            imgparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgparams.setMargins(margin2, margin2, margin2, margin2);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setLayoutParams(imgparams);
            drawable = SDKUtil.makeDrawableSelector(bg_ic_login, bg_ic_login);
            imageView.setBackground(drawable);
            imageView.setImageBitmap(bm);

            fl.addView(imageView);
            btn = new Button(context);
            btn.setId(2);
            RelativeLayout.LayoutParams btnGoogleParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            btnGoogleParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnGoogleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn.setLayoutParams(btnGoogleParams);
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setText(Strings.googleButtonText);
            btn.setTransformationMethod(null);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            btn.setTypeface(semiboldFont);
            btn.setTextColor(buttonSelector);
            btn.setOnClickListener(this);
            fl.addView(btn);

            // The "or" divider is a strip one third of a row tall, holding a centered 1 px line
            // with the label on top.
            RelativeLayout orLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams orLayoutParams = new LinearLayout.LayoutParams(buttonWidth, rowHeight / 3);
            orLayoutParams.setMargins(0, 0, 0, 0);
            orLayout.setLayoutParams(orLayoutParams);
            orLayout.setBackgroundColor(Color.TRANSPARENT);
            row.addView(orLayout);

            // draw or
            View hr = new View(context);
            RelativeLayout.LayoutParams hrParams = new RelativeLayout.LayoutParams(buttonWidth, 1);
            hrParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            hrParams.setMargins(5, 0, 5, 0);
            hr.setLayoutParams(hrParams);
            hr.setBackgroundColor(Color.parseColor(Config.dividerColor));
            orLayout.addView(hr);
            // The label is added after the line and has an opaque background, so it hides the
            // middle of the line and leaves a line on each side.
            TextView orText = new TextView(context);
            RelativeLayout.LayoutParams orParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            orParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            orText.setLayoutParams(orParams);
            orText.setText(Strings.orText);
            orText.setPadding(margin15 / 2, 0, margin15 / 2, 0);
            orText.setGravity(Gravity.CENTER);
            orText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            orText.setTypeface(lightFont);
            orText.setTextColor(Color.parseColor(Config.secondaryTextColor));
            orText.setBackgroundColor(Color.parseColor(Config.orTextBackgroundColor));
            orLayout.addView(orText);

            GradientDrawable bg_btn_account = new GradientDrawable();
            bg_btn_account.setShape(GradientDrawable.RECTANGLE);
            bg_btn_account.setCornerRadius(radius);
            bg_btn_account.setColor(Color.parseColor(Config.accountButtonColor));

            accountButton = new Button(context);
            // The account button has id 3; onClick closes this dialog and opens SettingsDialog for
            // it.
            accountButton.setId(3);
            LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            accountParams.setMargins(0, padding, 0, 0);
            accountButton.setLayoutParams(accountParams);
            drawable = SDKUtil.makeDrawableSelector(bg_btn_account, bg_btn_account);
            accountButton.setBackground(drawable);
            accountButton.setText(Strings.accountButtonText);
            accountButton.setTransformationMethod(null);
            accountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            accountButton.setTypeface(semiboldFont);
            accountButton.setTextColor(buttonSelector);
            accountButton.setOnClickListener(this);
            row.addView(accountButton);

            GradientDrawable bg_btn_guest = new GradientDrawable();
            bg_btn_guest.setShape(GradientDrawable.RECTANGLE);
            bg_btn_guest.setCornerRadius(radius);
            bg_btn_guest.setColor(Color.parseColor(Config.guestButtonColor));

            guestButton = new Button(context);
            // The guest button has id 4 and starts guestLogin.
            guestButton.setId(4);
            LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            guestParams.setMargins(0, padding, 0, padding);
            guestButton.setLayoutParams(guestParams);
            drawable = SDKUtil.makeDrawableSelector(bg_btn_guest, bg_btn_guest);
            guestButton.setBackground(drawable);
            guestButton.setText(Strings.guestButtonText);
            guestButton.setTransformationMethod(null);
            guestButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            guestButton.setTypeface(semiboldFont);
            guestButton.setTextColor(buttonSelector2);
            guestButton.setOnClickListener(this);
            // Marks the guest button as selected, so its drawable and text selectors resolve with
            // the selected state from the start.
            guestButton.setSelected(true);
            row.addView(guestButton);

            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView titleAsk = new TextView(context);
            titleAsk.setLayoutParams(footerParams);
            titleAsk.setText(Strings.footerText);
            titleAsk.setPadding(0, 0, 0, 0);
            titleAsk.setGravity(Gravity.CENTER);
            // The footer text is 4 dip smaller than the button text.
            titleAsk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize - 4);
            titleAsk.setTypeface(regularFont);
            titleAsk.setTextColor(Color.parseColor(Config.secondaryTextColor));
            row.addView(titleAsk);

        } catch (Exception e) {
            // Any exception stops the build at that point. The views added so far stay in
            // rootLayout, and the constructor still uses rootLayout as the content view.
            e.printStackTrace();
        }

    }

    /**
     * Entry point for showing login: a saved access token is checked against the profile service
     * without showing this dialog, and only when there is no token is the dialog shown.
     * Prefs.getAccessToken must return a non-null string.
     */
    public void autoLoginOrShow() {
        String accessToken = Prefs.getAccessToken(context);
        // An empty string means no stored session.
        if (accessToken.length() > 0) {
            fetchUserProfile(true);
        } else {
            show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the ids given in buildLayout: 1 is Facebook, 2 is Google, 3 is the account
        // screen and 4 is guest login.
        switch (view.getId()) {
            case 1:
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the Facebook SDK already holds a current token, the login screen is
                        // skipped and the profile is requested directly.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken == null) {
                            startFacebookLogin();
                        } else {
                            loadFacebookProfile(accessToken);
                        }
                    }
                });
                break;
            case 2:
                // Google login either reuses the last signed-in account or starts the sign-in
                // activity.
                startGoogleLogin();
                break;
            case 3:
                // This dialog is dismissed before SettingsDialog opens, and the listener is handed
                // over so that dialog can report the login result.
                dismiss();
                SettingsDialog dialog = new SettingsDialog(context, loginListener);
                dialog.show();
                break;
            case 4:
                // Guest login needs no user input and goes straight to the backend with the device
                // id.
                guestLogin();
                break;
        }
    }
}
