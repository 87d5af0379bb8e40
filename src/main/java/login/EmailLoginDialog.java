/*
 * Shows an Android dialog that collects an email address and sends it with a device id to a server
 * check. The whole view tree is built in code. The constructor loads fonts, calls computeSize with
 * Config.screenWidth/screenHeight, then calls buildLayout, which reads the dialogWidth,
 * dialogHeight and density that computeSize sets. Clicks on the back image (id 1) and the submit
 * button (id 5) reach onClick. Submitting nonempty text calls requestVerification, whose callback
 * toggles a shared loading dialog and then shows either a success alert or an error confirm
 * dialog. The back click and the success alert's Ok both open a SettingsDialog with the same login
 * listener and dismiss this dialog.
 */
package login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.sdk.ACESDK;
import com.vallenix.sdk.R;
import com.vallenix.sdk.models.SDKUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import network.RequestCallback;
import common.Config;
import common.Strings;
import api.ApiClient;

/**
 * Acts as its own click listener; onClick tells the two clickable views apart only by the view ids
 * 1 and 5 assigned in buildLayout.
 */
public class EmailLoginDialog extends Dialog implements View.OnClickListener{

    /**
     * Kept for building views, loading assets and showing follow-up dialogs; it is also handed on
     * to SettingsDialog.
     */
    private Context context;
    private LinearLayout rootLayout;
    /**
     * Base text size in dip, derived in buildLayout from the header height and the screen density;
     * header, input and button sizes are offsets of it.
     */
    float textScale;
    public EditText emailInput;
    /**
     * Display density, filled by computeSize and read by scaleForDensity; it stays 0 until
     * computeSize runs.
     */
    private float density;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Passed unchanged to every SettingsDialog this dialog opens.
     */
    private ACESDK.OnLoginListener loginListener;

    /**
     * Loaded once per dialog from the app's assets and applied to the header, input and button
     * text.
     */
    Typeface mediumTypeface;
    Typeface regularTypeface;
    Typeface lightTypeface;
    Typeface semiboldTypeface;

    /**
     * Builds and configures the dialog completely, so callers only need to call show().
     */
    @SuppressWarnings("deprecation")
    public EmailLoginDialog( Context context, ACESDK.OnLoginListener listener) {
        super(context);
        this.context = context;
        this.loginListener = listener;
        mediumTypeface = Typeface.createFromAsset( context.getAssets() , "fonts/SFUITEXT-MEDIUM.TTF");
        regularTypeface = Typeface.createFromAsset( context.getAssets() , "fonts/SVN-Helvetica-Neue-Regular.ttf");
        lightTypeface = Typeface.createFromAsset( context.getAssets() , "fonts/SFUITEXT-LIGHT.TTF");
        semiboldTypeface = Typeface.createFromAsset( context.getAssets() , "fonts/SFUITEXT-SEMIBOLD.TTF");
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background lets the rounded white GradientDrawable of
        // rootLayout show as the dialog's visible shape.
        Drawable d = new ColorDrawable(Color.WHITE);
        d.setAlpha(0);
        getWindow().setBackgroundDrawable(d);
        // Must run before buildLayout, because every size and the density used for text scaling
        // come from here.
        computeSize(Config.screenWidth, Config.screenHeight);
        buildLayout();
        setContentView(rootLayout);
        // The key listener runs before the dialog's own key handling, so consuming the back key-up
        // stops it from cancelling the dialog. Together with setCanceledOnTouchOutside(false), the
        // only ways out are the back image, the success alert, or a programmatic dismiss.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode ==  KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP)
                {
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
    }
    /**
     * Maps a fraction to a density-adjusted factor: smaller on dense screens and larger on
     * low-density ones. For example, 0.15 gives 0.06 at density 4, 0.09 at density 3, 0.15 at
     * density 2, about 0.1725 at 1.5 and about 0.2025 at 1.0. A density below 1.0, including the
     * unset 0, falls through and returns the input unchanged.
     */
    private double scaleForDensity(double percent){
        if (density >= 4.0) {
            return percent * 0.4;
        }
        else if (density >= 3.0 && density < 4.0) {
            return percent * 0.6;
        }
        else if (density >= 2.0){
            return percent;
        }
        else if (density >= 1.5 && density < 2.0){
            return percent * 1.15;
        }else if (density >= 1.0 && density < 1.5){
            return percent * 1.35;
        }
        return percent;
    }
    /**
     * Sends the email and the device id through ApiClient.checkEmail; the callback reports the
     * result with dialogs and closes nothing on error, so the user can edit the address and retry.
     */
    private void requestVerification(String email) {
        RequestCallback reqCallBack = new RequestCallback() {

            @Override
            public void onStart(int requestCode) {
                // Shows the shared loading indicator when the request begins; both onSuccess and
                // onFailure hide it before showing any result.
                ACESDK.mACESDK.showLoadingDialog(EmailLoginDialog.this.context , true);
            }

            @Override
            public void onSuccess(int requestCode, String responseString) {
                ACESDK.mACESDK.showLoadingDialog(EmailLoginDialog.this.context , false);
                try{
                    JSONObject data = new JSONObject(responseString);
                    // A response must be JSON with an integer "code" and a string "msg"; a missing
                    // key or non-JSON text throws JSONException and lands in the catch below.
                    int code = data.getInt("code");
                    // Only code 1 counts as success and leads to showAlert, whose Ok button moves
                    // on to SettingsDialog.
                    if (code == 1){
                        String confirm = Strings.successTitle;
                        String msg = data.getString("msg");
                        showAlert(confirm , msg);
                    }else {
                        String msg = data.getString("msg");
                        // The "@code" placeholder in the error title is replaced with the server's
                        // code, e.g. code 3 gives the title with "3" in its place.
                        String title = Strings.errorTitle.replace("@code",String.valueOf(code));
                        ACESDK.mACESDK.showConfirmDialog(title , msg);
                    }

                }catch (JSONException ex){
                    // A response that cannot be parsed is reported with the fixed code -99 and the
                    // generic request error message.
                    String title = Strings.errorTitle.replace("@code",String.valueOf(-99));
                    String msg = Strings.requestErrorMessage;
                    ACESDK.mACESDK.showConfirmDialog(title ,  msg);
                }
            }

            @Override
            public void onFailure(int requestCode, String responseString) {
                ACESDK.mACESDK.showLoadingDialog(EmailLoginDialog.this.context , false);
                // Every transport failure is reported as 404, whatever the actual cause or
                // responseString.
                String title = Strings.errorTitle.replace("@code",String.valueOf(404));
                String msg = Strings.requestErrorMessage;
                ACESDK.mACESDK.showConfirmDialog(title ,  msg);
            }
        };
        // The device id is sent with the email so the server check is tied to this device.
        String androidId  = SDKUtil.getDeviceId(context);
        ApiClient api = new ApiClient();
        api.checkEmail( email ,  androidId , reqCallBack);
    }
    @SuppressWarnings("deprecation")
    public void buildLayout(){
        try{
            rootLayout = new LinearLayout(context);
            Bitmap imgbg = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg.png"));
            if (imgbg == null){
                imgbg = SDKUtil.decodeAsset(getContext(), "sdk_bg.png");
            }
            if (imgbg == null){
                imgbg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg);
            }
            BitmapDrawable drBackground = new BitmapDrawable( context.getResources() , imgbg);
            float radius = SDKUtil.convertDpToPixel(8, context);
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(radius);
            gd.setColor(Color.WHITE);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams root = new LinearLayout.LayoutParams(dialogWidth , dialogHeight);
            rootLayout.setLayoutParams(root);
            // The rounded white shape, not the decoded bitmap, is the root's background.
            rootLayout.setBackground(gd);
            //Content
            LinearLayout layoutInputForm = new LinearLayout(context);
            LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams( dialogWidth, dialogHeight);
            inputParams.setMargins(0, 0, 0, 0);
            layoutInputForm.setLayoutParams(inputParams);
            layoutInputForm.setOrientation(LinearLayout.VERTICAL);
            layoutInputForm.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.addView(layoutInputForm);
            // The height is split into 4 parts: the header takes 1, the body 1.5 and the footer
            // 1.5. For dialogHeight 400 this gives partHeight 100 and contentMagin 12.
            int partHeight = dialogHeight/4;
            int margin = (int)SDKUtil.convertDpToPixel(15, context);
            int contentMagin = partHeight / 8;
            // At density 2 with partHeight 100, textScale is 0.15*100 = 15. The header then uses
            // 17 dip, the input 14 dip and the button 15 dip.
            textScale = (float)(scaleForDensity(0.15)*partHeight);
            //Header
            imgbg = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg_header.png"));
            if (imgbg == null){
                imgbg = SDKUtil.decodeAsset(getContext(), "sdk_bg_header.png");
            }
            if (imgbg == null){
                imgbg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_header);
            }
            drBackground = new BitmapDrawable( context.getResources() , imgbg);

            RelativeLayout headerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams( dialogWidth , partHeight);
            headerParams.setMargins(0, 0, 0, 0);
            headerLayout.setLayoutParams(headerParams);
            layoutInputForm.addView(headerLayout);

            TextView tvHeader = new TextView(context);
            RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Centers the title over the whole header width, independent of the back image placed
            // at the left edge.
            tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tvHeader.setLayoutParams(tvParams);
            tvHeader.setText(Strings.emailLoginTitle);
            tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale+2);
            tvHeader.setTypeface(lightTypeface);
            tvHeader.setTextColor(Color.parseColor(Config.headerTextColor));
            headerLayout.addView(tvHeader);

            //Button back
            int idBack = 1;
            Bitmap imgBack = SDKUtil.decodeImage(getClass().getResourceAsStream("/icons/sdk_ic_back.png"));
            if (imgBack == null){
                imgBack = SDKUtil.decodeAsset(getContext(), "sdk_ic_back.png");
            }
            if (imgBack == null){
                imgBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_back);
            }
            ImageView btnBack = new ImageView(context);
            // Id 1 is what onClick checks to handle the back action.
            btnBack.setId(idBack);
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(partHeight, partHeight);
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnBack.setLayoutParams(backParams);
            // The back image is a partHeight square with a smaller left inset than its other
            // insets, so the icon sits nearer the left edge.
            btnBack.setPadding( partHeight/6, partHeight/3, partHeight/3, partHeight/3);
            btnBack.setScaleType(ImageView.ScaleType.CENTER);
            btnBack.setAdjustViewBounds(true);
            btnBack.setImageBitmap(imgBack);
            btnBack.setBackgroundColor(Color.TRANSPARENT);
            btnBack.setOnClickListener( this);

            headerLayout.addView(btnBack);

            //Body
            RelativeLayout bodyLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams( dialogWidth , (int)(partHeight*1.5));
            bodyLayout.setLayoutParams(bodyParams);
            layoutInputForm.addView(bodyLayout);

            imgbg = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            if (imgbg == null){
                imgbg = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            }
            if (imgbg == null){
                imgbg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
            }
            drBackground = new BitmapDrawable( context.getResources() , imgbg);

            //Edittext content
            imgbg = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg_viewonly2.png"));
            if (imgbg == null){
                imgbg = SDKUtil.decodeAsset(getContext(), "sdk_bg_viewonly2.png");
            }
            if (imgbg == null){
                imgbg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_viewonly2);
            }
            drBackground = new BitmapDrawable( context.getResources() , imgbg);
            // This id and the email icon's id 3 give the RelativeLayout rules something to refer
            // to.
            int idContainerEdittext = 2;
            RelativeLayout containerEdittext = new RelativeLayout(context);
            containerEdittext.setId(idContainerEdittext);
            // The input box spans the dialog width minus a 15 dp margin on each side and is
            // centered in the 1.5-part body.
            RelativeLayout.LayoutParams layoutEdittext = new RelativeLayout.LayoutParams( dialogWidth - margin*2 , partHeight);
            layoutEdittext.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutEdittext.setMargins(0, 0, 0, 0);
            containerEdittext.setPadding( margin/2 , 0 , margin/2 , 0);
            containerEdittext.setLayoutParams(layoutEdittext);
            // The view-only bitmap decoded just above is the only one of the decoded backgrounds
            // applied to a view.
            containerEdittext.setBackground(drBackground);
            bodyLayout.addView(containerEdittext);

            int idImgEmail = 3;
            Bitmap imgEmail = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_ic_email.png"));
            if (imgEmail == null){
                imgEmail = SDKUtil.decodeAsset(getContext(), "sdk_ic_email.png");
            }
            if (imgEmail == null){
                imgEmail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_ic_email);
            }
            ImageView imgViewEmail = new ImageView(context);
            // The id must be set before RIGHT_OF refers to it below, so the EditText is placed
            // after the icon.
            imgViewEmail.setId(idImgEmail);
            RelativeLayout.LayoutParams imageIdParams = new RelativeLayout.LayoutParams(partHeight/3,partHeight/3);
            imageIdParams.addRule(RelativeLayout.CENTER_VERTICAL);
            imageIdParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageIdParams.setMargins(0, 0, 0, 0);
            imgViewEmail.setPadding(0, 0, 0, 0);
            imgViewEmail.setLayoutParams(imageIdParams);
            imgViewEmail.setImageBitmap(imgEmail);
            containerEdittext.addView(imgViewEmail);

            emailInput = new EditText(context);
            // Fills the remaining width to the right of the icon and matches the box height.
            RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, partHeight);
            emailParams.addRule(RelativeLayout.CENTER_VERTICAL);
            emailParams.addRule(RelativeLayout.RIGHT_OF , imgViewEmail.getId());
            emailParams.setMargins(0, 0, 0, 0);
            emailInput.setLayoutParams(emailParams);
            emailInput.setPadding(contentMagin , 0 , 0 , 0);
            emailInput.setHint(Strings.emailHint);
            emailInput.setHintTextColor(Color.parseColor(Config.hintTextColor));
            emailInput.setSingleLine(true);
            emailInput.setBackgroundColor(Color.TRANSPARENT);
            emailInput.setTextColor(Color.BLACK);
            emailInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP , textScale - 1);
            emailInput.setTypeface(regularTypeface);
            // Shows a Done action and keeps the keyboard from opening a full-screen editor in
            // landscape.
            emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            containerEdittext.addView(emailInput);

            //button email
            RelativeLayout footerlayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams footerparams = new RelativeLayout.LayoutParams(dialogWidth, (int)(partHeight*1.5));
            footerlayout.setLayoutParams(footerparams);
            layoutInputForm.addView(footerlayout);

            imgbg = SDKUtil.decodeImage(getClass().getResourceAsStream("icons/sdk_bg_center.png"));
            if (imgbg == null){
                imgbg = SDKUtil.decodeAsset(getContext(), "sdk_bg_center.png");
            }
            if (imgbg == null){
                imgbg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sdk_bg_center);
            }

            drBackground = new BitmapDrawable( context.getResources() , imgbg);

            // The button is as wide as the email box and partHeight minus contentMagin tall,
            // centered in the footer.
            int widthBtnLogin = dialogWidth - margin*2;
            int idBtnLogin = 5;
            int buttonRadius = (int)SDKUtil.convertDpToPixel(6, context);
            GradientDrawable gdButton1 = new GradientDrawable();
            gdButton1.setShape(GradientDrawable.RECTANGLE);
            gdButton1.setCornerRadius(buttonRadius);
            gdButton1.setColor(Color.parseColor(Config.buttonColor));
            Button btnLogin = new Button(context);
            // Id 5 is what onClick checks to start the email check.
            btnLogin.setId(idBtnLogin);
            RelativeLayout.LayoutParams paramsEmail = new RelativeLayout.LayoutParams(widthBtnLogin, partHeight-contentMagin);
            paramsEmail.addRule(RelativeLayout.CENTER_IN_PARENT);
            paramsEmail.setMargins(0, 0, 0, 0);
            btnLogin.setPadding(0, 0, 0, 0);
            btnLogin.setLayoutParams(paramsEmail);
            btnLogin.setBackground(SDKUtil.makeDrawableSelector( gdButton1 , gdButton1));
            btnLogin.setText(Strings.submitButtonText);
            // Clearing the transformation method shows the button label as written rather than in
            // all caps.
            btnLogin.setTransformationMethod(null);
            btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP , textScale);
            btnLogin.setTypeface(semiboldTypeface);
            btnLogin.setTextColor(SDKUtil.makeColorSelector( Color.WHITE , Color.RED ));
            btnLogin.setSelected(true);
            btnLogin.setOnClickListener(this);
            footerlayout.addView(btnLogin);
        }catch (IOException ignored){}
    }

    /**
     * Sets dialogWidth and dialogHeight in pixels from the screen size and records the density. On
     * a tablet, the height is a third of the shorter side and the width is twice that. On a phone,
     * portrait uses the width minus 30 dp with a 3:2 ratio, and landscape uses half the height
     * with the width at twice that minus 30 dp. For a 1080x2340 portrait phone where 30 dp is 90
     * px, this gives a width of 990 and a height of 660.
     */
    public void computeSize(int width, int height) {
        boolean isTablet = SDKUtil.isTablet(context);

        if (isTablet) {
            dialogHeight = Math.min(width, height) / 3;
            dialogWidth = dialogHeight*2;
        } else {
            if(width<height){
                dialogWidth = width - (int)SDKUtil.convertDpToPixel(30, context);
                dialogHeight = dialogWidth*2/3;
            }else{
                dialogHeight = (int)(height * 0.5);
                dialogWidth = dialogHeight*2-(int)SDKUtil.convertDpToPixel(30, context);
            }
        }
        // Density is stored here and read only later by scaleForDensity, so buildLayout must run
        // after this method.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * Shows a non-cancelable light alert whose only exit is its "Ok" button, which opens
     * SettingsDialog and dismisses this dialog.
     */
    public void showAlert( String titile , String message){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder( this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(0);
        builder.setCancelable(false);
        builder.setTitle(titile);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                SettingsDialog setting = new SettingsDialog( context , EmailLoginDialog.this.loginListener);
                setting.show();
                dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isOutsite = false;
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with its left/top/right/bottom. For a view at screen x 200 with left 30,
            // a touch at raw x 150 gives 150+30-200 = -20, which is left of 30 and therefore
            // outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            isOutsite = (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom());
            // Acting only on ACTION_UP hides the keyboard once per tap instead of on every move
            // event.
            if (ev.getAction() == MotionEvent.ACTION_UP && isOutsite){
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back image returns to SettingsDialog with the same listener, then closes this
        // dialog.
        if (id == 1){
            SettingsDialog setting = new SettingsDialog( context , this.loginListener);
            setting.show();
            dismiss();
        }
        else if ( id == 5){
            String email = emailInput.getText().toString();
            // An empty field only shows a notice and sends no request. Text made only of spaces is
            // sent as is, because nothing is trimmed.
            if ( email.length() == 0)
            {
                String title = Strings.noticeTitle;
                String msg = Strings.emptyEmailMessage;
                ACESDK.mACESDK.showConfirmDialog(title , msg);
            }
            else
                //check email with server
                requestVerification(email);
        }
    }
}
