package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.vallenix.sdk.models.SDKUtil;

import common.Config;
import common.Prefs;

import login.LoginDialog;
import login.WelcomeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialLoginTest extends GameHarness {
    @Test
    public void facebookSignInReachesTheGame() throws Exception {
        VieMainActivity activity = launchGame();
        game("login", "{}");
        click(awaitDialog(LoginDialog.class), 1);
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-" + System.nanoTime()).putExtra(LoginManager.EXTRA_EMAIL, "ann@example.com"));
        WelcomeDialog welcome = awaitDialog(WelcomeDialog.class);
        assertEquals("Welcome, ann@example.com", text(welcome, 3));
        click(welcome, 6);
        JSONObject auth = new JSONObject(received(2));
        assertEquals(SDKUtil.getUserID(), auth.getString("openid"));
        assertEquals(Prefs.getAccessToken(app), auth.getString("token"));
    }

    @Test
    public void facebookCancelDoesNothingAndAnErrorShowsADialog() throws Exception {
        VieMainActivity activity = launchGame();
        game("login", "{}");
        LoginDialog login = awaitDialog(LoginDialog.class);
        click(login, 1);
        answer(activity, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(login.isShowing());

        click(login, 1);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals("Login error / Facebook login failed: denied", alert());
    }

    @Test
    public void googleSignInReachesTheGame() throws Exception {
        VieMainActivity activity = launchGame();
        game("login", "{}");
        click(awaitDialog(LoginDialog.class), 2);
        assertEquals(Config.googleSignInRequestCode, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-" + System.nanoTime())
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "bob@example.com"));
        WelcomeDialog welcome = awaitDialog(WelcomeDialog.class);
        assertEquals("Welcome, bob@example.com", text(welcome, 3));
        click(welcome, 6);
        assertEquals(SDKUtil.getUserID(), new JSONObject(received(2)).getString("openid"));
    }

    @Test
    public void googleCancelDoesNothingAndAnotherErrorShowsADialog() throws Exception {
        VieMainActivity activity = launchGame();
        game("login", "{}");
        LoginDialog login = awaitDialog(LoginDialog.class);
        click(login, 2);
        answer(activity, Activity.RESULT_CANCELED, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        click(login, 2);
        answer(activity, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7));
        assertTrue(alert().startsWith("Login error / Google login failed: "));
        assertNull(received(2));
    }
}
