/*
 * Shows a returning user a welcome card built entirely in code, then completes login either when
 * the user taps Continue or when a five-second countdown runs out. The constructor sizes the card
 * from Config's screen size through updateSize, and then buildLayout creates every view, wires the
 * buttons to onClick and starts the countdown. Both the Continue path and the countdown path end
 * in completeLogin, which reports the user to Firebase and AppsFlyer, hands the stored SDKUtil
 * user id, name and token to the login listener, and dismisses the dialog. Logout and Switch
 * Account instead cancel the countdown and hand control to the SDK login view or to
 * SwitchAccountDialog.
 */
package login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.sdk.ACESDK;
import com.vallenix.sdk.R;
import com.vallenix.sdk.models.SDKUtil;
import com.appsflyer.AppsFlyerLib;

import java.io.IOException;

import common.Config;
import common.Strings;

public class WelcomeDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity, because completeLogin casts it to post its work; any other Context
     * fails with a ClassCastException when login completes.
     */
    private Context context;
    /**
     * Receives onLoginSuccessful from completeLogin, and is passed on to the login view or to
     * SwitchAccountDialog when the user leaves this dialog another way.
     */
    private ACESDK.OnLoginListener loginListener;

    /**
     * Pixel size of the card, set by updateSize. buildLayout derives every inner size from these
     * two values, so they must be set before it runs.
     */
    private int dialogWidth;
    private int dialogHeight;

    private LinearLayout contentLayout;

    /**
     * Stays null until buildLayout reaches its last step. If an image load throws before then, no
     * countdown exists, which is why onClick checks for null before cancelling.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Kept as a field so the timer's onTick can rewrite this label after buildLayout has returned.
     */
    private TextView countdownText = null;
    private TextView lastLoginText = null;

    /**
     * Derived from the header height in buildLayout and shared by all labels, some of which
     * subtract one or two from it.
     */
    float textSize;
    /**
     * Read in updateSize and used by scaleForDensity, so it is zero until updateSize has run.
     */
    private float density;

    Typeface regularTypeface;
    Typeface mediumTypeface;
    Typeface lightTypeface;
    Typeface semiboldTypeface;

    public WelcomeDialog(Context context, final ACESDK.OnLoginListener loginListener) {
        super(context);

        this.context = context;
        this.loginListener = loginListener;

        // All four faces load from the app's assets before any view exists, so the labels created
        // in buildLayout can apply them.
        this.mediumTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/SFUITEXT-MEDIUM.TTF");
        this.regularTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/SVN-Helvetica-Neue-Regular.ttf");
        this.lightTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/SFUITEXT-LIGHT.TTF");
        this.semiboldTypeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/SFUITEXT-SEMIBOLD.TTF");

        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the rounded white shape set on contentLayout act as
        // the card's only visible outline.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Sizing must come before buildLayout, which reads dialogWidth, dialogHeight and density;
        // without it, scaleForDensity would see a density of zero.
        updateSize(Config.screenWidth, Config.screenHeight);

        buildLayout();

        setContentView(contentLayout);

        // Reports the Back key's release as handled. The dialog's own Back handling acts on
        // release, so it never runs and Back does not close the card.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });

        // Outside taps are also ignored, so the card closes only through its buttons or the
        // countdown.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Scales a size factor down on dense screens and up on sparse ones, in bands: density 4 or
     * more gives ×0.4, 3 to 4 gives ×0.6, 2 to 3 leaves it unchanged, 1.5 to 2 gives ×1.15 and 1
     * to 1.5 gives ×1.35. Below 1.0 no band matches and the factor comes back unchanged. For
     * example, 0.16 at density 3.0 becomes 0.096.
     */
    private double scaleForDensity(double scale) {
        if (this.density >= 4.0) {
            scale *= 0.4;
        } else if (this.density >= 3.0 && this.density < 4.0) {
            scale *= 0.6;
        } else if (this.density >= 2.0) {
            scale *= 1;
        } else if (this.density >= 1.5 && this.density < 2.0) {
            scale *= 1.15;
        } else if (this.density >= 1.0 && this.density < 1.5) {
            scale *= 1.35;
        }

        return scale;
    }

    /**
     * Posts the completion to the Activity's UI thread. Inside, Firebase gets the user id before
     * the login event, and AppsFlyer gets the customer id before its own login event, so both
     * events are tied to the user. Only after that does the listener receive the id, name and
     * token from SDKUtil, and dismissing the dialog is the final step.
     */
    private void completeLogin() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ACESDK.mACESDK.setUserIdOnFirebase(SDKUtil.getUserID());
                ACESDK.mACESDK.trackingFirebaseEventLogin(SDKUtil.getUserID(), SDKUtil.getUserName());
                //Tracking login event on appsflyers
                AppsFlyerLib.getInstance().setCustomerUserId(SDKUtil.getUserID());
                ACESDK.mACESDK.afTrackingEventLogin(context, SDKUtil.getUserID(), SDKUtil.getUserName());

                loginListener.onLoginSuccessful(SDKUtil.getUserID(), SDKUtil.getUserName(),
                        SDKUtil.getAccessToken());
                dismiss();
            }
        });
    }

    /**
     * Picks a card size from the parent's pixel size. Tablets get a height of two thirds of the
     * shorter side and a width 50dp wider than that. Phones in portrait get the parent width less
     * 30dp at a 4:3 ratio, and phones in landscape get the parent height less 80dp at a 5:4 ratio.
     * Calling this again only changes these fields; views already built keep their old sizes until
     * buildLayout runs again.
     */
    public void updateSize(int parentWidth, int parentHeight) {
        if (SDKUtil.isTablet(context)) {
            this.dialogHeight = Math.min(parentWidth, parentHeight) * 2 / 3;

            this.dialogWidth = this.dialogHeight + (int) SDKUtil.convertDpToPixel(50, context);
        } else {
            // As an example, take a 1080×1920 portrait screen at density 3 where 30dp converts to
            // 90 pixels. The width is then 990, and the height is (int)(990 × 0.75) = 742.
            if (parentWidth < parentHeight) {
                this.dialogWidth = parentWidth - (int) SDKUtil.convertDpToPixel(30, context);
                this.dialogHeight = (int) (this.dialogWidth * 0.75);
            } else {
                this.dialogHeight = parentHeight - (int) SDKUtil.convertDpToPixel(80, context);
                this.dialogWidth = (int) (this.dialogHeight * 1.25);
            }
        }

        // Density is stored last; buildLayout passes it through scaleForDensity to size the text.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Builds a rounded white outer layout that holds a vertical column of header, center and
     * footer strips, each sized in multiples of one sixth of the card height. The center strip
     * holds the welcome line, the last-login line, the Continue button and the countdown label.
     * The footer holds Logout and, when Config allows it, Switch Account. Hard-coded view ids 1 to
     * 9 tie the pieces together: RelativeLayout rules refer to ids 1 and 4, and onClick dispatches
     * on 6, 8 and 9, so these numbers must stay unique and in step. The method ends by starting
     * the countdown.
     */
    public void buildLayout() {
        Bitmap headerImages = null;
        Bitmap centerImage = null;
        Bitmap footerImage = null;
        Bitmap centerSide = null;

        // An IOException from reading an image lands in the catch below. Every view after the
        // failing image, and the countdown itself, is then never created.
        try {
            this.contentLayout = new LinearLayout(context);

            float mRadius = SDKUtil.convertDpToPixel(8, context);
            GradientDrawable gdDefault = new GradientDrawable();
            gdDefault.setShape(GradientDrawable.RECTANGLE);
            gdDefault.setCornerRadius(mRadius);
            gdDefault.setColor(Color.WHITE);

            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout.LayoutParams llpContentLayout
                    = new LinearLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
            this.contentLayout.setLayoutParams(llpContentLayout);

            this.contentLayout.setBackground(gdDefault);

            // The content layout.
            LinearLayout mainLayout = new LinearLayout(context);

            LinearLayout.LayoutParams mainLayoutParams
                    = new LinearLayout.LayoutParams(this.dialogWidth, this.dialogHeight);
            mainLayoutParams.setMargins(0, 0, 0, 0);
            mainLayout.setLayoutParams(mainLayoutParams);

            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            this.contentLayout.addView(mainLayout);

            // Header layout.
            int headerHeight = this.dialogHeight / 6;
            // These are header-relative units. With the 742-pixel example height, headerHeight is
            // 742 / 6 = 123 and spacing is 123 / 8 = 15.
            int padding = (int) SDKUtil.convertDpToPixel(15, context);
            int spacing = headerHeight / 8;
            int radius = (int) SDKUtil.convertDpToPixel(6, context);

            // Continuing the example at density 3.0, the factor becomes 0.096 and textSize becomes
            // 0.096 × 123 ≈ 11.8, which the labels apply as dip.
            this.textSize = (float) (scaleForDensity(0.16) * headerHeight);

            // Each image tries three sources in turn: a resource beside this class, then an app
            // asset of the same name, then the bundled drawable. Only a null decode moves on to
            // the next source; an asset the app lacks decodes as null too.
            headerImages = SDKUtil.decodeImage(this.getClass().getResourceAsStream("icons/sdk_bg_header.png"));
            if (headerImages == null)
                headerImages = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_header.png");
            if (headerImages == null)
                headerImages = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_header);

            new BitmapDrawable(this.context.getResources(), headerImages);

            // Header layout.
            RelativeLayout headerLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams headerLayoutLayoutParams
                    = new LinearLayout.LayoutParams(this.dialogWidth, headerHeight);
            headerLayout.setLayoutParams(headerLayoutLayoutParams);

            mainLayout.addView(headerLayout);

            // Center layout.
            centerImage = SDKUtil.decodeImage(this.getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            if (centerImage == null)
                centerImage = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_center.png");
            if (centerImage == null)
                centerImage = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_center);

            new BitmapDrawable(this.context.getResources(), centerImage);

            RelativeLayout centerLayout = new RelativeLayout(context);
            // The center strip is 3.5 header heights tall. Inside it, the title block sits at the
            // top and the button area is placed below it by id.
            RelativeLayout.LayoutParams centerLayoutLayoutParams
                    = new RelativeLayout.LayoutParams(this.dialogWidth, (int) (3.5 * headerHeight));
            centerLayout.setLayoutParams(centerLayoutLayoutParams);

            mainLayout.addView(centerLayout);

            // Title layout.
            int titleHeight = (int) (1.75 * headerHeight);
            // Id 1 is the anchor that the button area's BELOW rule refers to.
            RelativeLayout titleLayout = new RelativeLayout(context);
            titleLayout.setId(1);
            RelativeLayout.LayoutParams titleLayoutLayoutParams
                    = new RelativeLayout.LayoutParams(this.dialogWidth, titleHeight);
            titleLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleLayoutLayoutParams.setMargins(0, 0, 0, 0);
            titleLayout.setPadding(padding, 0, padding, 0);
            titleLayout.setLayoutParams(titleLayoutLayoutParams);

            centerLayout.addView(titleLayout);

            centerSide = SDKUtil.decodeImage(this.getClass().getResourceAsStream("icons/sdk_bg_viewonly.png"));
            if (centerSide == null)
                centerSide = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_viewonly.png");
            if (centerSide == null)
                centerSide = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_viewonly);

            BitmapDrawable bdViewOnly = new BitmapDrawable(this.context.getResources(), centerSide);

            // View only layout.
            int viewOnlyHeight = titleHeight - (int) (headerHeight * 0.5);
            // viewOnlyHeight is the title height less half a header. With headerHeight at 123,
            // titleHeight is (int)(1.75 × 123) = 215 and viewOnlyHeight is 215 − 61 = 154.
            LinearLayout viewOnlyLayout = new LinearLayout(context);
            viewOnlyLayout.setId(2);
            RelativeLayout.LayoutParams viewOnlyLayoutLayoutParams
                    = new RelativeLayout.LayoutParams(
                    this.dialogWidth - padding * 2, viewOnlyHeight);
            viewOnlyLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewOnlyLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            viewOnlyLayoutLayoutParams.setMargins(0, 0, 0, 0);
            viewOnlyLayout.setPadding(padding / 2, 0, padding / 2, 0);
            viewOnlyLayout.setLayoutParams(viewOnlyLayoutLayoutParams);
            viewOnlyLayout.setBackground(bdViewOnly);

            viewOnlyLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            viewOnlyLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout.addView(viewOnlyLayout);

            // User name.
            TextView ctvUserName = new TextView(context);
            ctvUserName.setId(3);
            LinearLayout.LayoutParams ctvUserNameLayoutParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ctvUserNameLayoutParams.setMargins(0, 0, 0, 0);
            ctvUserName.setPadding(padding / 2, 0, padding / 2, 0);
            ctvUserName.setLayoutParams(ctvUserNameLayoutParams);

            ctvUserName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize - 1);
            ctvUserName.setTypeface(this.semiboldTypeface);
            ctvUserName.setTextColor(Color.parseColor(Config.textColor));

            // The stored user name replaces the @username token in the welcome template. Limiting
            // it to one line with an end ellipsis keeps a long name from pushing the last-login
            // line out of the block.
            ctvUserName.setText(Strings.welcomeUser.replace("@username", SDKUtil.getUserName()));
            ctvUserName.setMaxLines(1);
            ctvUserName.setEllipsize(TextUtils.TruncateAt.END);
            viewOnlyLayout.addView(ctvUserName);

            // Last login layout.
            RelativeLayout lastLoginLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams llpLastLogin
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lastLoginLayout.setPadding(padding / 2, 0, padding / 2, 0);
            lastLoginLayout.setLayoutParams(llpLastLogin);

            viewOnlyLayout.addView(lastLoginLayout);

            // Last login clock.
            Bitmap imgClockBitmap = SDKUtil.decodeImage(this.getClass().getResourceAsStream("/icons/sdk_ic_clock.png"));
            if (imgClockBitmap == null)
                imgClockBitmap = SDKUtil.decodeAsset(this.getContext(), "sdk_ic_clock.png");
            if (imgClockBitmap == null)
                imgClockBitmap = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_ic_clock);

            ImageView imLastLoginClock = new ImageView(context);
            // The clock is a square a quarter of viewOnlyHeight, which is 38 pixels in the 154
            // example. Id 4 lets the last-login label sit to its right.
            imLastLoginClock.setId(4);
            RelativeLayout.LayoutParams imLastLoginClockLayoutParams
                    = new RelativeLayout.LayoutParams(viewOnlyHeight / 4, viewOnlyHeight / 4);
            imLastLoginClockLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imLastLoginClockLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imLastLoginClockLayoutParams.setMargins(0, 0, padding / 4, 0);
            imLastLoginClock.setPadding(0, 0, 0, 0);
            imLastLoginClock.setLayoutParams(imLastLoginClockLayoutParams);
            imLastLoginClock.setImageBitmap(imgClockBitmap);
            lastLoginLayout.addView(imLastLoginClock);

            // Last login label.
            this.lastLoginText = new TextView(context);
            this.lastLoginText.setId(5);
            RelativeLayout.LayoutParams rlpLastLoginText
                    = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlpLastLoginText.addRule(RelativeLayout.CENTER_VERTICAL);
            rlpLastLoginText.addRule(RelativeLayout.RIGHT_OF, imLastLoginClock.getId());
            rlpLastLoginText.setMargins(0, 0, 0, 0);
            this.lastLoginText.setPadding(0, 0, 0, 0);
            this.lastLoginText.setLayoutParams(rlpLastLoginText);

            this.lastLoginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize - 2);
            this.lastLoginText.setTypeface(this.lightTypeface);
            this.lastLoginText.setTextColor(Color.parseColor(Config.subTextColor));

            // Shows whatever last-login message SDKUtil holds when the dialog is built; nothing
            // here updates it later.
            this.lastLoginText.setText(SDKUtil.LastLoginMsg);
            lastLoginLayout.addView(this.lastLoginText);

            // Button area.
            RelativeLayout buttonArea = new RelativeLayout(context);
            RelativeLayout.LayoutParams buttonAreaLayoutParams
                    = new RelativeLayout.LayoutParams(this.dialogWidth,
                    (int) (2.15 * headerHeight));
            // Depends on id 1, which was given to titleLayout above.
            buttonAreaLayoutParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
            buttonAreaLayoutParams.setMargins(0, 0, 0, 0);
            titleLayout.setPadding(0, 0, 0, 0);
            buttonArea.setLayoutParams(buttonAreaLayoutParams);

            centerLayout.addView(buttonArea);

            int bWidth = this.dialogWidth - padding * 2;
            // Continue is narrower than the card by the padding on both sides, and a little
            // shorter than a header: 123 − 15 / 2 = 116 pixels in the running example.
            int bHeight = headerHeight - spacing / 2;

            // Button.
            GradientDrawable gdBtnDefault = new GradientDrawable();
            gdBtnDefault.setShape(GradientDrawable.RECTANGLE);
            gdBtnDefault.setCornerRadius(radius);
            gdBtnDefault.setColor(Color.parseColor(Config.primaryColor));

            Button btnContinue = new Button(context);
            btnContinue.setId(6);
            RelativeLayout.LayoutParams btnContinueLayoutParams
                    = new RelativeLayout.LayoutParams(bWidth, bHeight);
            btnContinueLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnContinueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            btnContinueLayoutParams.setMargins(0, 0, 0, 0);
            btnContinue.setPadding(0, 0, 0, 0);
            btnContinue.setLayoutParams(btnContinueLayoutParams);

            btnContinue.setBackground(SDKUtil.makeDrawableSelector(gdBtnDefault, gdBtnDefault));
            btnContinue.setText(Strings.continueText);
            // Clearing the transformation shows the label exactly as Strings gives it, instead of
            // the Button's default capitalised form; the footer buttons do the same.
            btnContinue.setTransformationMethod(null);

            btnContinue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            btnContinue.setTypeface(this.semiboldTypeface);
            btnContinue.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.RED));

            btnContinue.setSelected(true);

            // All three buttons share this dialog as their listener, and onClick tells them apart
            // by id.
            btnContinue.setOnClickListener(this);

            buttonArea.addView(btnContinue);

            this.countdownText = new TextView(context);
            this.countdownText.setId(7);
            RelativeLayout.LayoutParams ctCountdownLayoutParams
                    = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ctCountdownLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Sits at the bottom of the button area and stays empty until the timer's first tick.
            ctCountdownLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ctCountdownLayoutParams.setMargins(0, 0, 0, 0);
            this.countdownText.setPadding(0, 0, 0, 0);
            this.countdownText.setLayoutParams(ctCountdownLayoutParams);

            this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize - 1);
            this.countdownText.setTypeface(this.lightTypeface);
            this.countdownText.setTextColor(Color.parseColor(Config.subTextColor));

            buttonArea.addView(this.countdownText);

            // Footer layout.
            footerImage = SDKUtil.decodeImage(this.getClass().getResourceAsStream("icons/sdk_bg_footer.png"));
            if (footerImage == null)
                footerImage = SDKUtil.decodeAsset(this.getContext(), "sdk_bg_footer.png");
            if (footerImage == null)
                footerImage = BitmapFactory.decodeResource(this.getContext().getResources(),
                        R.drawable.sdk_bg_footer);

            new BitmapDrawable(this.context.getResources(), footerImage);

            // Footer layout.
            RelativeLayout footerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams footerLayoutLayoutParams
                    = new RelativeLayout.LayoutParams(this.dialogWidth, (int) (headerHeight * 1.1));
            footerLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerLayout.setLayoutParams(footerLayoutLayoutParams);

            mainLayout.addView(footerLayout);

            // When Switch Account is shown, the padded width is split into two halves, with Switch
            // Account on the right and Logout on the left. Otherwise Logout takes the full padded
            // width, centered in the footer.
            int buttonWidth = this.dialogWidth - padding * 2;

            // Switch account button.
            if (Config.showSwitchAccount) {
                buttonWidth = buttonWidth / 2;

                Button btnSwitchAccount = new Button(context);
                btnSwitchAccount.setId(9);

                RelativeLayout.LayoutParams btnSwitchAccountLayoutParams
                        = new RelativeLayout.LayoutParams(buttonWidth, headerHeight);
                btnSwitchAccountLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                btnSwitchAccountLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                btnSwitchAccountLayoutParams.setMargins(0, 0, 0, 0);
                btnSwitchAccount.setPadding(0, 0, 0, 0);
                btnSwitchAccount.setLayoutParams(btnSwitchAccountLayoutParams);

                btnSwitchAccount.setText(Strings.switchAccountText);
                btnSwitchAccount.setTransformationMethod(null);
                btnSwitchAccount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
                btnSwitchAccount.setTypeface(this.semiboldTypeface);
                btnSwitchAccount.setTextColor(SDKUtil.makeColorSelector(
                        Color.parseColor(Config.textColor), Color.RED));

                btnSwitchAccount.setBackgroundColor(Color.TRANSPARENT);
                btnSwitchAccount.setSelected(true);

                btnSwitchAccount.setOnClickListener(this);
                footerLayout.addView(btnSwitchAccount);
            }

            // Logout button.
            Button btnLogout = new Button(context);
            btnLogout.setId(8);
            RelativeLayout.LayoutParams btnLogoutLayoutParams
                    = new RelativeLayout.LayoutParams(buttonWidth, headerHeight);
            if (Config.showSwitchAccount) {
                btnLogoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnLogoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                btnLogoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            btnLogoutLayoutParams.setMargins(0, 0, 0, 0);
            btnLogout.setPadding(0, 0, 0, 0);
            btnLogout.setLayoutParams(btnLogoutLayoutParams);

            btnLogout.setText(Strings.logoutText);
            btnLogout.setTransformationMethod(null);
            btnLogout.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            btnLogout.setTypeface(this.semiboldTypeface);
            btnLogout.setTextColor(SDKUtil.makeColorSelector(Color.parseColor(Config.primaryColor), Color.RED));

            btnLogout.setBackgroundColor(Color.TRANSPARENT);
            btnLogout.setSelected(true);

            btnLogout.setOnClickListener(this);
            footerLayout.addView(btnLogout);

            // A five-second timer that ticks once a second and calls completeLogin on finish, just
            // as Continue does. It starts here, during construction, not when the dialog is shown,
            // so any delay before show() shortens the visible countdown.
            countDownTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 4,999 ms remaining shows as 4s.
                    int secondTime = (int) ((millisUntilFinished) / 1000);
                    countdownText.setText(Strings.autoLoginIn + secondTime + "s");
                }

                @Override
                public void onFinish() {
                    completeLogin();
                }
            };

            // Auto login count down time 5s.
            countDownTimer.start();
        }
        catch (IOException e) {
            // Only logs the error. The constructor still sets contentLayout, holding whatever
            // views were added before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the hard-coded ids from buildLayout: 6 is Continue, 8 is Logout and 9 is
        // Switch Account.
        switch (v.getId()) {
            case 6: {
                // Continue; completeLogin dismisses the dialog itself.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                completeLogin();
            }
            return;

            // Cancelling first stops the countdown from finishing later and reporting a login the
            // user has just declined; Switch Account does the same.
            case 8: {
                // Logout.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // Logs out with no callback, then opens the SDK login view with the same listener,
                // so a fresh login still reaches the caller.
                ACESDK.mACESDK.logout(null);
                ACESDK.mACESDK.showLoginView(context, loginListener);
            }
            break;

            case 9: {
                // Switch account.
                if (countDownTimer != null)
                    countDownTimer.cancel();

                // The switch dialog receives the same listener and is shown before this one is
                // dismissed below.
                SwitchAccountDialog switchAccountDialog =
                        new SwitchAccountDialog(context, loginListener);
                switchAccountDialog.show();
            }
            break;

            // Any other id leaves the dialog open.
            default:
                return;
        }

        // Only Logout and Switch Account reach this point.
        dismiss();
    }
}
