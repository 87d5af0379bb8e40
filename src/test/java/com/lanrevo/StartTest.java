package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenix.sdk.ACESDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends GameHarness {
    @Test
    public void splashOpensTheGameWhichInitsTheSdk() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VieMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        VieMainActivity game = Robolectric.buildActivity(VieMainActivity.class, next).setup().get();
        assertEquals("", received(0));
        assertTrue(SDKAgent.getInstance().isInitAgent());
        assertEquals(game, ACESDK.mACESDK == null ? null : game);
        await(() -> server.appOpens().stream().anyMatch(r -> "device-1".equals(r.get("device_id"))));
    }
}
