/*
 * Builds the account dialog entirely in code, with no layout resources. The constructor sizes the
 * dialog from Config's screen size, then builds a rounded vertical layout. The top half is a
 * header with a centred title and a back image; the bottom half holds an email button. Both clicks
 * go to onClick, which tells them apart by the view ids set in buildLayout. Each click dismisses
 * this dialog before showing either the login view or EmailLoginDialog with the same login
 * listener, so the login result still reaches the original caller.
 */
package login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.sdk.ACESDK;
import com.vallenix.sdk.models.SDKUtil;

import java.io.IOException;

import common.Config;
import common.Strings;

/**
 * The account dialog opened by LoginDialog's Account button: a header with a back image (id 1)
 * that returns to the login view, and an email entry button (id 2) that opens EmailLoginDialog.
 */
public class SettingsDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private final ACESDK.OnLoginListener loginListener;
    private LinearLayout rootLayout;
    private int dialogWidth;
    private int dialogHeight;
    private float density;

    /**
     * Both fonts load from assets in the constructor, before buildLayout applies them.
     */
    Typeface lightTypeface;
    Typeface semiboldTypeface;

    public SettingsDialog(Context context, ACESDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-LIGHT.TTF");
        semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-SEMIBOLD.TTF");
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        // A fully transparent window background means only the rounded layout background is
        // visible.
        getWindow().setBackgroundDrawable(d);
        // computeSize must run before buildLayout, which reads dialogWidth, dialogHeight and
        // density.
        computeSize(Config.screenWidth, Config.screenHeight);
        buildLayout();
        setContentView(rootLayout);
        // Back key and outside touches do not close it; only the back image or the email entry do.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Dialog handles the back key when the key is released, so consuming only
                // ACTION_UP keeps it from being cancelled.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /** Text scale for a display density, in the login dialogs' bands; SwitchAccountDialog uses it too. */
    static double scaleForDensity(double scale, float density) {
        // For example, scaleForDensity(0.15, 2.75) falls in the 2.0 band and stays 0.15, while a
        // density of 3.0 gives 0.09; densities below 1.0 are left unchanged.
        if (density >= 4.0) return scale * 0.4;
        if (density >= 3.0) return scale * 0.6;
        if (density >= 2.0) return scale;
        if (density >= 1.5) return scale * 1.15;
        if (density >= 1.0) return scale * 1.35;
        return scale;
    }

    /** Shorter side less 30 dp, two thirds of it on a tablet; SwitchAccountDialog has the same width. */
    static int widthFor(Context context, int width, int height) {
        if (SDKUtil.isTablet(context)) {
            // For example, a 1200x1920 tablet gets 800 px.
            return Math.min(width, height) * 2 / 3;
        }
        // For example, a 1080x2340 phone at density 3.0 gets 1080 - 90 = 990 px.
        return Math.min(width, height) - (int) SDKUtil.convertDpToPixel(30, context);
    }

    /** Height a third of the width. */
    public void computeSize(int width, int height) {
        dialogWidth = widthFor(context, width, height);
        // With a 990 px width, the height is 330 px.
        dialogHeight = dialogWidth / 3;
        density = context.getResources().getDisplayMetrics().density;
    }

    public void buildLayout() {
        rootLayout = new LinearLayout(context);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
        gd.setColor(Color.parseColor(Config.dialogBackgroundColor));
        rootLayout.setBackground(gd);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
        // The header and the button row each get half the height; continuing the example, that is
        // 165 px, and the button is 3/4 of it, about 123 px.
        int partHeight = dialogHeight / 2;
        int margin = (int) SDKUtil.convertDpToPixel(15, context);
        // At density 3.0 this gives 0.09 * 165 = 14.85, which is used as a dip text size; the
        // header gets 2 more.
        float textScale = (float) (scaleForDensity(0.15, density) * partHeight);
        try {
            RelativeLayout headerLayout = new RelativeLayout(context);
            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, partHeight));
            rootLayout.addView(headerLayout);

            TextView tvHeader = new TextView(context);
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvHeader.setLayoutParams(tvParams);
            tvHeader.setText(Strings.settingsTitle);
            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale + 2);
            tvHeader.setTypeface(lightTypeface);
            tvHeader.setTextColor(Color.parseColor(Config.headerTextColor));
            headerLayout.addView(tvHeader);

            ImageView btnBack = new ImageView(context);
            // onClick relies on these ids, so the ids of the two views must stay distinct.
            btnBack.setId(1);
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(partHeight, partHeight);
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnBack.setLayoutParams(backParams);
            // The left padding is half the others, which shifts the icon toward the dialog's edge.
            btnBack.setPadding(partHeight / 6, partHeight / 3, partHeight / 3, partHeight / 3);
            // A missing asset gives null, leaving the image empty but still clickable.
            btnBack.setImageBitmap(SDKUtil.decodeAsset(context, "sdk_ic_back.png"));
            btnBack.setOnClickListener(this);
            headerLayout.addView(btnBack);

            GradientDrawable gdButton = new GradientDrawable();
            gdButton.setCornerRadius(SDKUtil.convertDpToPixel(6, context));
            gdButton.setColor(Color.parseColor(Config.buttonColor));
            Button btnEmail = new Button(context);
            btnEmail.setId(2);
            btnEmail.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth - margin * 2, partHeight * 3 / 4));
            // The same drawable serves both states, so pressing changes only the text colour,
            // which the selector below turns red.
            btnEmail.setBackground(SDKUtil.makeDrawableSelector(gdButton, gdButton));
            btnEmail.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(),
                    SDKUtil.decodeAsset(context, "sdk_ic_email.png")), null, null, null);
            btnEmail.setPadding(margin, 0, margin, 0);
            btnEmail.setText(Strings.emailEntryText);
            // Clearing the transformation method stops Button from showing the text in all caps.
            btnEmail.setTransformationMethod(null);
            btnEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale);
            btnEmail.setTypeface(semiboldTypeface);
            btnEmail.setTextColor(SDKUtil.makeColorSelector(Color.WHITE, Color.RED));
            btnEmail.setOnClickListener(this);
            rootLayout.addView(btnEmail);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == 1) {
            // The dialog is dismissed first, so the next view does not open on top of this one.
            dismiss();
            // This goes through ACESDK's shared instance and passes the same listener back, so the
            // login result still reaches the original caller.
            ACESDK.mACESDK.showLoginView(context, loginListener);
        } else if (id == 2) {
            dismiss();
            new EmailLoginDialog(context, loginListener).show();
        }
    }
}
