/*
 * Tests the login flows against the account server: a guest login and the code 2 result it gives
 * the game, reuse of a saved token, a refused token, logout and account switching from the Welcome
 * card, the bridge logout, server error codes, and a run with the SDK's image assets missing. Each
 * test launches the game and drives the dialogs by view id.
 */
package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.vallenix.sdk.models.SDKUtil;

import common.Prefs;

import login.EmailLoginDialog;
import login.LoginDialog;
import login.SettingsDialog;
import login.SwitchAccountDialog;
import login.WelcomeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class LoginTest extends GameHarness {
    @Test
    public void guestLoginWelcomesThenHandsTheGameTheUserAndToken() throws Exception {
        launchGame();
        WelcomeDialog welcome = guestLogin();
        String userId = SDKUtil.getUserID();
        // On the Welcome card, id 3 shows "guest_" plus the user id and id 5 shows the first-login
        // note.
        assertEquals("Welcome, guest_" + userId, text(welcome, 3));
        assertEquals("This is your first login", text(welcome, 5));
        // Button 6 closes the card; the game then receives code 2 with the type, channel, openid
        // and token.
        click(welcome, 6);
        await(() -> !welcome.isShowing());

        JSONObject auth = new JSONObject(received(2));
        assertEquals("android", auth.getString("type"));
        assertEquals("AceGameVN", auth.getString("channel"));
        assertEquals(userId, auth.getString("openid"));
        // The token handed to the game is the one saved in Prefs.
        assertEquals(Prefs.getAccessToken(app), auth.getString("token"));
        assertFalse(auth.getString("token").isEmpty());
    }

    @Test
    public void laterLoginUsesTheSavedTokenAndTheCountdown() throws Exception {
        launchGame();
        click(guestLogin(), 6);
        String token = Prefs.getAccessToken(app);
        // Only the in-memory token is cleared; Prefs keeps it, so the next login must use the
        // saved copy.
        SDKUtil.setAccessToken("");  // as after a restart
        game("login", "{}");
        awaitDialog(WelcomeDialog.class);
        // Only the login view from guestLogin is ever shown; the second login goes straight to the
        // Welcome card.
        long loginViews = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoginDialog).count();
        assertEquals(1, loginViews);

        // No one clicks the card here; five seconds of looper time are enough for code 2 to arrive
        // with the saved token.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(token, new JSONObject(received(2)).getString("token"));
    }

    @Test
    public void aRefusedSavedTokenLogsOutAndShowsTheLoginView() throws Exception {
        launchGame();
        // The server does not accept this token, so login clears it to "", shows the login view,
        // and sends no code 2.
        Prefs.saveAccessToken(app, "stale");
        game("login", "{}");
        awaitDialog(LoginDialog.class);
        assertEquals("", Prefs.getAccessToken(app));
        assertNull(received(2));
    }

    @Test
    public void welcomeLogoutAndSwitchAccountGoBackToTheLoginView() throws Exception {
        launchGame();
        // Button 8 on the Welcome card logs out and clears the saved token.
        click(guestLogin(), 8);
        awaitDialog(LoginDialog.class);
        assertEquals("", Prefs.getAccessToken(app));

        // Button 9 opens the switch dialog: cancel (2) returns to Welcome, and confirm (1) leads
        // to the login view, where a new guest login completes.
        click(guestLogin(), 9);
        SwitchAccountDialog switchAccount = awaitDialog(SwitchAccountDialog.class);
        click(switchAccount, 2);
        click(awaitDialog(WelcomeDialog.class), 9);
        click(awaitDialog(SwitchAccountDialog.class), 1);
        click(awaitDialog(LoginDialog.class), 4);
        click(awaitDialog(WelcomeDialog.class), 6);
        // Waits until a token is saved before comparing it with the one the game received.
        await(() -> Prefs.getAccessToken(app).length() > 0);
        assertEquals(Prefs.getAccessToken(app), new JSONObject(received(2)).getString("token"));
    }

    @Test
    public void logoutClearsTheTokenAndTheNextLoginShowsTheLoginView() throws Exception {
        launchGame();
        click(guestLogin(), 6);
        // The bridge logout answers "true" and the game gets code 5 with an empty message.
        assertEquals("true", game("logout", "{}"));
        assertEquals("", received(5));
        assertEquals("", Prefs.getAccessToken(app));
        game("login", "{}");
        awaitDialog(LoginDialog.class);
    }

    @Test
    public void guestLoginErrorsShowTheirCode() throws Exception {
        launchGame();
        game("login", "{}");
        LoginDialog login = awaitDialog(LoginDialog.class);

        // Port 1 on loopback answers nothing, and the alert reports error code 404.
        SDKUtil.server_url = "http://127.0.0.1:1/";
        click(login, 4);
        await(() -> alert().startsWith("Error code: 404"));

        AtomicReference<String> answer = new AtomicReference<>("oops");
        // A local server on a free port answers every path with 200 and whatever answer currently
        // holds.
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", exchange -> {
            byte[] body = answer.get().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        SDKUtil.server_url = "http://127.0.0.1:" + odd.getAddress().getPort() + "/";
        click(login, 4);
        // A body that is not JSON is reported as error code -99.
        await(() -> alert().startsWith("Error code: -99"));
        // a login answer that the profile request gets too: the game hears 3
        answer.set("{\"code\":1,\"msg\":\"ok\",\"data\":{\"access_token\":\"t-1\"}}");
        click(login, 4);
        await(() -> received(3) != null);
        // The login succeeds, but the profile step gets the same body and the game receives code
        // 3.
        assertEquals("{\"msg\":\"login failed!\"}", received(3));
        odd.stop(0);

        SDKUtil.server_url = "http://127.0.0.1:8765/";
        // With no ANDROID_ID the server rejects the request; this shows as an alert with code 2,
        // not as a code 2 result to the game.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        click(login, 4);
        await(() -> alert().equals("Error code: 2 / Missing field: device_id"));
        assertNull(received(2));
    }

    /** An app whose assets lack the SDK's images: only the bundled drawables hold them. */
    @Implements(AssetManager.class)
    public static class ShadowNoImageAssets extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String fileName, int accessMode) throws FileNotFoundException {
            // Opening any asset whose name starts with "sdk_" fails; every other asset opens as
            // usual.
            if (fileName.startsWith("sdk_")) throw new FileNotFoundException(fileName);
            return ShadowArscAssetManager14.nativeOpenAsset(ptr, fileName, accessMode);
        }
    }

    @Test
    @Config(shadows = ShadowNoImageAssets.class)
    public void withoutTheImageAssetsEveryDialogIsWholeAndLoginStillWorks() throws Exception {
        launchGame();
        game("login", "{}");
        click(awaitDialog(LoginDialog.class), 3);
        click(awaitDialog(SettingsDialog.class), 2);
        EmailLoginDialog email = awaitDialog(EmailLoginDialog.class);
        assertNotNull(email.emailInput);
        click(email, 1);
        click(awaitDialog(SettingsDialog.class), 1);
        click(awaitDialog(LoginDialog.class), 4);
        click(awaitDialog(WelcomeDialog.class), 6);
        await(() -> received(2) != null);
    }
}
