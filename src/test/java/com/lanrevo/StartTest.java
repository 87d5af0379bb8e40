package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.vallenix.sdk.ACESDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameHarness {
    @Test
    public void splashOpensTheGameWhichInitsTheSdk() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VieMainActivity.class.getName(), next.getComponent().getClassName());

        VieMainActivity game = Robolectric.buildActivity(VieMainActivity.class, next).setup().get();
        assertEquals("", received(0));
        assertTrue(SDKAgent.getInstance().isInitAgent());
        assertNotNull(ACESDK.mACESDK);
        String deviceId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        await(() -> server.appOpens().stream().anyMatch(r -> deviceId.equals(r.get("device_id"))));
    }
}
