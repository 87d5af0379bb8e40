/*
 * Robolectric tests of calls the game makes through the bridge: the list of supported methods, the
 * dialog language switch, the three Facebook share kinds and how their results come back, and the
 * billing connection following the activity's lifecycle. Each test starts by launching the game
 * activity.
 */
package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.vallenix.sdk.ACESDK;

import login.LoginDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BridgeTest extends GameHarness {
    @Test
    public void supportedMethodsAndCallSuperMethod() throws Exception {
        launchGame();
        JSONObject methods = new JSONObject(game("getSupportedMethods", "{}"));
        // Exactly two methods are listed, and each one maps to "1".
        assertEquals(2, methods.length());
        assertEquals("1", methods.getString("login"));
        assertEquals("1", methods.getString("logout"));
        assertEquals("true", game("isMethodSupported", "{\"method\":\"logout\"}"));
        assertEquals("false", game("isMethodSupported", "{\"method\":\"charge\"}"));
        // The call returns "true" at once, and the login dialog really opens; an unknown method
        // name throws NoSuchMethodException.
        assertEquals("true", game("callSuperMethod", "{\"method\":\"login\"}"));
        awaitDialog(LoginDialog.class);
        assertThrows(NoSuchMethodException.class, () -> game("callSuperMethod", "{\"method\":\"fly\"}"));
    }

    @Test
    public void changeLanguageGivesTheDialogsVietnameseOrEnglish() throws Exception {
        VieMainActivity activity = launchGame();
        // true selects Vietnamese and false selects English; the change applies to the login
        // dialogs built afterwards, where ids 1 and 4 are the Facebook and guest buttons.
        ACESDK.mACESDK.changeLanguage(activity, true);
        game("login", "{}");
        LoginDialog login = awaitDialog(LoginDialog.class);
        assertEquals("Đăng nhập bằng Facebook", text(login, 1));
        assertEquals("Chơi với tư cách khách", text(login, 4));
        login.dismiss();
        ACESDK.mACESDK.changeLanguage(activity, false);
        game("login", "{}");
        assertEquals("Play as guest", text(awaitDialog(LoginDialog.class), 4));
    }

    @Test
    public void sharedContentReachesTheShareDialogAndItsResultTheCaller() throws Exception {
        VieMainActivity activity = launchGame();
        List<String> heard = new ArrayList<>();
        // Each outcome is recorded as a string in arrival order, so the single assert at the end
        // checks all three shares and their order.
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                heard.add("shared " + result.getPostId());
            }

            @Override
            public void onCancel() {
                heard.add("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                heard.add("error " + error.getMessage());
            }
        };
        ACESDK.mACESDK.shareLinkToFacebook(Uri.parse("https://example.com/event"), callback);
        // peek leaves the request in place; answer() later takes it and delivers the result.
        Intent share = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("https://example.com/event", share.getStringExtra(ShareDialog.EXTRA_LINK));
        // RESULT_OK with a post id reaches onSuccess as "shared post-1".
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));

        ACESDK.mACESDK.sharePhotoToFacebook(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        // A single bitmap is sent as a photo count of 1.
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        // A cancelled result with no data reaches onCancel.
        answer(activity, Activity.RESULT_CANCELED, null);

        ACESDK.mACESDK.shareVideoToFacebook(Uri.parse("file:///clip.mp4"), callback);
        assertEquals("file:///clip.mp4", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(ShareDialog.EXTRA_VIDEO));
        // An error extra takes precedence over RESULT_OK, so the callback hears onError with
        // "error offline".
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "offline"));
        assertEquals(List.of("shared post-1", "cancelled", "error offline"), heard);
    }

    @Test
    public void theGameActivityHandsItsLifecycleToBilling() throws Exception {
        ActivityController<VieMainActivity> controller = Robolectric.buildActivity(VieMainActivity.class).setup();
        // Reads the private billingHelper and then its billingClient by reflection.
        BillingClient billing = (BillingClient) field(field(ACESDK.mACESDK, "billingHelper"), "billingClient");
        await(billing::isReady);
        // The connection is ended by hand, so only the pause and resume that follow can make it
        // ready again.
        billing.endConnection();
        controller.pause().resume();
        await(billing::isReady);
        // Destroying the activity ends the billing connection.
        controller.pause().stop().destroy();
        assertFalse(billing.isReady());
        assertTrue(controller.get().isDestroyed());
    }

    /**
     * Only fields declared on the runtime class itself are searched, not its superclasses; a
     * missing name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
