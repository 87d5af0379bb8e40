package com.lanrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vallenix.sdk.ACESDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class TrackingTest extends GameHarness {
    /** The names of the events logged under tag (the Firebase or AppsFlyer stand-in). */
    private static List<String> events(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith("logEvent "))
                .map(log -> log.msg.split(" ")[1]).collect(Collectors.toList());
    }

    @Test
    public void gameEventsReachFirebaseAndAppsFlyerUnderTheSdkNames() throws Exception {
        launchGame();
        ShadowLog.clear();
        game("trackEvent", "{\"event\":\"create_role\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"sec\":\"3\"}");
        game("trackEvent", "{\"event\":\"enter_server\",\"role_id\":\"r1\",\"sec\":\"3\"}");
        game("trackEvent", "{\"event\":\"finish_guide\"}");
        game("trackEvent", "{\"event\":\"vip_level_up\",\"role_id\":\"r1\",\"vip\":\"5\"}");
        game("trackEvent", "{\"event\":\"first_pay\",\"role_id\":\"r1\",\"product_id\":\"gold_60\"}");
        assertEquals("true", game("trackEvent", "{\"event\":\"pay_finish\",\"role_id\":\"r1\",\"product_id\":\"gold_60\"}"));

        List<String> firebase = List.of("user_done_nru", "user_server_3", "user_done_tutorial", "vip_level_5", "first_purchase");
        assertEquals(firebase, events("FirebaseAnalytics"));
        assertEquals(List.of("user_done_nru", "user_server_3", "user_done_tutorial", "vip_level_5", "first_purchase",
                "user_t_w_gold_60"), events("AppsFlyer"));
    }

    @Test
    public void dispatchRules() throws Exception {
        launchGame();
        ShadowLog.clear();
        assertEquals("false", game("trackEvent", "{\"event\":\"\"}"));
        assertEquals("true", game("trackEvent", "{\"event\":\"no_such_event\"}"));
        assertEquals("true", game("trackEvent", "{\"event\":\"level_up\"}"));
        assertEquals(List.of(), events("AppsFlyer"));
        assertFalse(VieTrackEventHelper.getInstance().registerTrackEventHandler("create_role", args -> true));
    }

    @Test
    public void theSdksOtherTrackingCalls() throws Exception {
        VieMainActivity activity = launchGame();
        ShadowLog.clear();
        ACESDK sdk = ACESDK.mACESDK;
        sdk.afTrackingEventRegis(activity, "u1", "Ann");
        sdk.afTrackingEventLogin(activity, "u1", "Ann");
        sdk.afTrackingEventIAP(activity, "o-1", "60 gold", "22000", "gold_60");
        sdk.afTrackingEventIAP(activity, "o-2", "60 gold", "22,000", "gold_60");
        sdk.afTrackingEventStartTrial(activity);
        sdk.afTrackingEventArchiveUnlock(activity, "r1");
        sdk.afTrackingEventSpentCredit(activity, "r1");
        sdk.afTrackingEventLevelArchive(activity, "r1");
        assertEquals(List.of("regis", "login", "payiap_done", "payiap_done"), events("FirebaseAnalytics"));
        assertEquals(List.of("af_complete_registration", "af_login", "af_purchase", "af_start_trial",
                "af_achievement_unlocked", "af_spent_credits", "af_level_achieved"), events("AppsFlyer"));
    }
}
