/*
 * TapjoyBridge is driven through init, privacy setters and the offer wall load and show, and each
 * callback from TapjoyMediator is recorded as a string in Game.heard. The tests compare that list,
 * and the fields TapjoyBridge set on the Tapjoy class, against what each call should produce.
 * Failure events carry JSON after the event name, and reason() reads that JSON. The error test
 * asserts by list index, so every call in it must add exactly the expected number of events. A
 * separate test checks that FacebookBridge and SoomlaBridge pass their settings through to
 * AdSettings and SoomlaTraceback.
 */
package com.cydero.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IOfferWallEventsListener;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.facebook.ads.AdSettings;
import com.soomla.traceback.SoomlaTraceback;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tapjoy's offer wall, the Facebook data-sharing option and Soomla, through their bridges. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallAndOptionsTest {
    /** The game's listeners: each call as "Method arg". */
    static class Game implements IMediatorEventsListener, IOfferWallEventsListener {
        /**
         * Calls are kept in arrival order; failure entries end in the JSON the mediator passed,
         * which reason() parses.
         */
        final List<String> heard = new ArrayList<>();
        public void OnInitializationSucceeded() { heard.add("InitializationSucceeded"); }
        public void OnInitializationFailure(String json) { heard.add("InitializationFailure " + json); }
        public void OnOfferWallLoaded(String placementId) { heard.add("Loaded"); }
        public void OnOfferWallLoadFailed(String json) { heard.add("LoadFailed " + json); }
        public void OnOfferWallShown(String placementId) { heard.add("Shown"); }
        public void OnOfferWallShowFailed(String json) { heard.add("ShowFailed " + json); }
        public void OnOfferWallDismissed() { heard.add("Dismissed"); }
        public void OnOfferWallClicked() { heard.add("Clicked"); }
        public void OnOfferWallImpression(String placementId) { heard.add("Impression"); }
    }

    private final Game game = new Game();
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        // The same Game object receives both initialisation and offer wall events.
        TapjoyMediator.setMediatorEventsListener(game);
        TapjoyMediator.setOfferWallEventsListener(game);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Parses the text after the first space as JSON, so "LoadFailed {"reason":"NO_FILL"}" gives
     * "NO_FILL"; with no space, indexOf gives -1 and the whole string is parsed.
     */
    private static String reason(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf(' ') + 1)).getString("reason");
    }

    @Test
    public void tapjoyOfferWallLoadsAndShows() {
        // initTapjoy returns true at once, but the success event arrives only after the looper is
        // drained.
        assertTrue(TapjoyBridge.initTapjoy("sdk-key", "player-1", "vip"));
        idle();
        assertEquals(Collections.singletonList("InitializationSucceeded"), game.heard);
        assertEquals("player-1", Tapjoy.userId);
        assertEquals(Collections.singletonList("vip"), Tapjoy.userTags);
        // The mediator, registered at init, tells Tapjoy of each activity start.
        controller.pause().stop();
        // Stopping the activity clears Tapjoy's started activity, and restarting sets it again.
        assertNull(Tapjoy.startedActivity);
        controller.restart().resume();
        assertSame(controller.get(), Tapjoy.startedActivity);

        // Each privacy setter lands in Tapjoy's policy unchanged; an age restriction also opts the
        // advertising id out.
        TapjoyBridge.setDataSharingConsentStatusTapjoy("1YNN");
        TapjoyBridge.setGdprConsentStatusTapjoy(true);
        TapjoyBridge.setIsAgeRestrictedTapjoy(true);
        TapjoyBridge.setUserIdTapjoy("player-2");
        assertEquals("1YNN", Tapjoy.getPrivacyPolicy().usPrivacy);
        assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().userConsent);
        assertEquals(TJStatus.TRUE, Tapjoy.getPrivacyPolicy().belowConsentAge);
        assertTrue(Tapjoy.advertisingIdOptedOut);
        assertEquals("player-2", Tapjoy.userId);

        // The load call returns true at once, but content becomes available only after the looper
        // is drained.
        assertTrue(TapjoyBridge.loadOfferWall("offerwall"));
        assertFalse(TapjoyBridge.isOfferwallAvailable());
        idle();
        assertTrue(TapjoyBridge.isOfferwallAvailable());
        TapjoyBridge.showOfferWall();
        idle();
        // One drain after showOfferWall produces both Shown and Dismissed, and the wall is no
        // longer available afterwards.
        assertEquals(Arrays.asList("InitializationSucceeded", "Loaded", "Shown", "Dismissed"), game.heard);
        assertFalse(TapjoyBridge.isOfferwallAvailable());
    }

    @Test
    public void tapjoyErrorPathsReachTheGame() throws Exception {
        // An empty SDK key fails the connect; this failure text is a plain string, not JSON.
        TapjoyBridge.initTapjoy("", "player-1", "vip");
        idle();
        assertEquals("InitializationFailure Tapjoy.connect errorCode: 101", game.heard.get(0));
        // Before a successful init, the load fails with a JSON reason at once, without draining,
        // and the show fails too.
        TapjoyBridge.loadOfferWall("offerwall");
        TapjoyBridge.showOfferWall();
        assertEquals("MEDIATOR_NOT_INITIALIZED", reason(game.heard.get(1)));
        assertTrue(game.heard.get(2).startsWith("ShowFailed"));

        // A null user id can't go into the connect options.
        TapjoyBridge.initTapjoy("sdk-key", null, "vip");
        assertTrue(game.heard.get(3).startsWith("InitializationFailure"));

        // The successful init adds event 4; an empty placement then fails with NO_FILL as event 5.
        TapjoyBridge.initTapjoy("sdk-key", "player-1", "vip");
        idle();
        TapjoyBridge.loadOfferWall("");
        idle();
        assertEquals("NO_FILL", reason(game.heard.get(5)));
        // A show before the content is ready shows nothing.
        TapjoyBridge.showOfferWall();
        idle();
        assertFalse(TapjoyBridge.isOfferwallAvailable());
        // The early show added no event at all.
        assertEquals(6, game.heard.size());
    }

    @Test
    public void facebookAndSoomlaOptionsReachTheirServices() {
        // Refusing consent sets the single option "LDU"; granting it sets an empty array.
        FacebookBridge.setFacebookDataSharingConsentStatus(false);
        assertArrayEquals(new String[] {"LDU"}, AdSettings.dataProcessingOptions);
        FacebookBridge.setFacebookDataSharingConsentStatus(true);
        assertArrayEquals(new String[] {}, AdSettings.dataProcessingOptions);

        // initSoomla returns true, and both the app key and the later user id reach the
        // SoomlaTraceback singleton.
        assertTrue(SoomlaBridge.initSoomla("game-7", "{\"debug\":false}"));
        SoomlaBridge.setSoomlaUserId("player-7");
        assertEquals("game-7", SoomlaTraceback.getInstance().appKey);
        assertEquals("player-7", SoomlaTraceback.getInstance().userId);
    }
}
