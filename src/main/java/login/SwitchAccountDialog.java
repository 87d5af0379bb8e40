/*
 * Builds a yes/no dialog entirely in code: a title, a message and a row of two buttons, all sized
 * from one width taken from SettingsDialog. The constructor does all of the layout and wiring, and
 * onClick reads which button fired by its view id. Whichever view comes next receives the same
 * context and login listener this dialog was given.
 */
package login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.sdk.ACESDK;
import com.vallenix.sdk.models.SDKUtil;

import common.Config;
import common.Strings;

/**
 * Asks whether to switch account. Confirm (id 1) logs out and opens the login view; cancel (id 2)
 * brings the Welcome card back.
 */
public class SwitchAccountDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept only so that onClick can build the view that follows this one.
     */
    private final Context context;
    /**
     * Handed on unchanged to the login view or the new WelcomeDialog, so the login result still
     * reaches whoever opened this dialog.
     */
    private final ACESDK.OnLoginListener loginListener;

    public SwitchAccountDialog(Context context, ACESDK.OnLoginListener loginListener) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        // The two fonts are loaded from assets on every construction; the title and message use
        // the light face and the buttons use the semibold one.
        Typeface lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-LIGHT.TTF");
        Typeface semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFUITEXT-SEMIBOLD.TTF");
        // Android requires this request before any content is set, so it must stay ahead of
        // setContentView at the end of the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the rounded GradientDrawable on the root supply the visible
        // corners.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Same width as SettingsDialog, half as tall as wide: title, message and button row.
        int dialogWidth = SettingsDialog.widthFor(context, Config.screenWidth, Config.screenHeight);
        // For example, a width of 600 px gives partHeight 100: the root is 300 tall, the title and
        // message take 100 each, and the button row takes 75, which leaves 25 px free at the
        // bottom.
        int partHeight = dialogWidth / 6;
        // Fifteen dp in pixels; the message and the button row are each two margins narrower than
        // the dialog.
        int margin = (int) SDKUtil.convertDpToPixel(15, context);
        // The text size grows in step with partHeight, so larger dialogs get larger text; the
        // value is later applied in dip units.
        float textScale = (float) (SettingsDialog.scaleForDensity(0.15, context.getResources().getDisplayMetrics().density) * partHeight);

        LinearLayout rootLayout = new LinearLayout(context);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(SDKUtil.convertDpToPixel(8, context));
        gd.setColor(Color.parseColor(Config.dialogBackgroundColor));
        rootLayout.setBackground(gd);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, partHeight * 3));

        TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, partHeight));
        title.setGravity(Gravity.CENTER);
        title.setText(Strings.switchAccountText);
        // The title is drawn 2 dip larger than the message and the buttons.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale + 2);
        title.setTypeface(lightTypeface);
        title.setTextColor(Color.parseColor(Config.headerTextColor));
        rootLayout.addView(title);

        TextView message = new TextView(context);
        message.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth - margin * 2, partHeight));
        message.setGravity(Gravity.CENTER);
        message.setText(Strings.switchAccountMessage);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale);
        message.setTypeface(lightTypeface);
        message.setTextColor(Color.parseColor(Config.textColor));
        rootLayout.addView(message);

        LinearLayout row = new LinearLayout(context);
        // The row is three quarters of a part tall, so for partHeight 100 it is 75 px.
        row.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth - margin * 2, partHeight * 3 / 4));
        rootLayout.addView(row);
        // Confirm (id 1) on a primary-coloured button with white text, cancel (id 2) on a light one.
        String[] texts = {Strings.confirmText, Strings.cancelText};
        String[] colors = {Config.primaryColor, Config.guestButtonColor};
        int[] textColors = {Color.WHITE, Color.BLACK};
        // Each array is read at index i, so moving an entry in one array without the others would
        // pair a label with the wrong colour or action.
        for (int i = 0; i < 2; i++) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(SDKUtil.convertDpToPixel(6, context));
            bg.setColor(Color.parseColor(colors[i]));
            Button btn = new Button(context);
            // The ids 1 and 2 are set by hand; onClick and the tests find the buttons by these
            // numbers.
            btn.setId(i + 1);
            // A width of 0 with weight 1 splits the row evenly between the two buttons.
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Each side gets a third of the margin, so a 45 px margin leaves 15 px on either side
            // of every button.
            btnParams.setMargins(margin / 3, 0, margin / 3, 0);
            btn.setLayoutParams(btnParams);
            // Both states get the same drawable, so the background does not change when pressed;
            // only the text colour turns red, through the colour selector below.
            btn.setBackground(SDKUtil.makeDrawableSelector(bg, bg));
            btn.setText(texts[i]);
            // Clearing the transformation shows the label with its case as given, instead of the
            // all-caps default for buttons.
            btn.setTransformationMethod(null);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale);
            btn.setTypeface(semiboldTypeface);
            btn.setTextColor(SDKUtil.makeColorSelector(textColors[i], Color.RED));
            btn.setOnClickListener(this);
            row.addView(btn);
        }
        setContentView(rootLayout);

        // Back key and outside touches do not close it; only its two buttons do.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's release means the dialog's own cancel-on-back never
                // runs.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        // This dialog is dismissed before the next view is shown.
        dismiss();
        if (view.getId() == 1) {
            // Logs out with no callback and then opens the login view straight away, passing the
            // listener on.
            ACESDK.mACESDK.logout(null);
            ACESDK.mACESDK.showLoginView(context, loginListener);
        } else {
            // Any id other than 1 ends up here, and a fresh WelcomeDialog is built rather than an
            // earlier one being reused.
            new WelcomeDialog(context, loginListener).show();
        }
    }
}
