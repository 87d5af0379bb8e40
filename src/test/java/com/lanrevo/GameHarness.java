package com.lanrevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import accountserver.AccountServer;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.utils.core.SDKUtils;

import common.Strings;

import login.LoginDialog;
import login.WelcomeDialog;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android does, against the account-server stand-in on the port that the
 * game-info setting names, and reads what the game receives. Graphics are native, as on a device
 * (the dialogs' image look-ups rely on decoding a missing image giving null).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameHarness {
    static AccountServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        if (server == null) {
            try {
                server = AccountServer.start(8765);
            } catch (BindException alreadyRunning) {
                // started by an earlier sandbox of this run
            }
        }
    }

    /** The SDK's singletons and the stand-ins' sign-ins outlive a test: start each test afresh. */
    @After
    public void resetSingletons() throws Exception {
        setStatic(SDKAgent.class, "sInstance", null);
        setStatic(GoogleSignIn.class, "lastAccount", null);
        LoginManager.getInstance().logOut();
        Strings.setLanguage(app, "en");
        BillingClient.testProducts.clear();
        BillingClient.testPurchase = sku -> null;
        Cocos2dxLuaJavaBridge.received.clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected VieMainActivity launchGame() {
        return Robolectric.buildActivity(VieMainActivity.class).setup().get();
    }

    protected static String game(String method, String jsonArgs) throws Exception {
        return SDKUtils.call(method, jsonArgs);
    }

    /** Runs the main looper until done holds, for up to 10 s of background work. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** The message of the last result with this code that the game received, or null. */
    protected static String received(int code) {
        String msg = null;
        for (String line : Cocos2dxLuaJavaBridge.received) {
            try {
                JSONObject result = new JSONObject(line.substring(line.indexOf('{')));
                if (result.getInt("code") == code) msg = result.getString("msg");
            } catch (JSONException e) {
                throw new AssertionError(line, e);
            }
        }
        return msg;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends Dialog> T awaitDialog(Class<T> type) throws InterruptedException {
        await(() -> type.isInstance(dialog()) && dialog().isShowing());
        return type.cast(dialog());
    }

    /** Logs in as a guest through the login view; gives the Welcome card it ends on. */
    protected static WelcomeDialog guestLogin() throws Exception {
        game("login", "{}");
        click(awaitDialog(LoginDialog.class), 4);
        return awaitDialog(WelcomeDialog.class);
    }

    /** Title and message of the last alert shown. */
    protected static String alert() {
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return alert.getTitle() + " / " + alert.getMessage();
    }

    /** Answers the last activity that activity started for a result, as Android does. */
    protected static void answer(Activity activity, int resultCode, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
