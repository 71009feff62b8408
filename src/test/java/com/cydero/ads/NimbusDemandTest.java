/*
 * Each test starts a local AuctionServer and a Robolectric activity, registers one AdEvents
 * recorder for both interstitial and rewarded events, and points NimbusBridge at the server's URL.
 * A test then initialises one demand bridge, Unity Ads or Vungle, loads through NimbusBridge, and
 * reads the last request the server recorded to see whether that network's buyer uid was put into
 * user.ext. Once auction.networkForPosition names a network for a position, the server answers
 * that position with that network's bid, so the later show calls play through that SDK. The
 * ordered event list from game.names() checks the whole load, show and reward sequence.
 */
package com.cydero.ads;

import static com.cydero.ads.NimbusAdsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.valtator.internal.Platform;
import com.vungle.ads.VungleAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.Arrays;

import nimbus.auction.AuctionServer;

/** Liftoff (Vungle) and Unity Ads as Nimbus demand: their tokens go into requests, their bids render. */
@RunWith(RobolectricTestRunner.class)
public class NimbusDemandTest {
    /**
     * One recorder serves both mediators, so interstitial and rewarded events land in one list,
     * and the ordered assertions depend on that interleaving.
     */
    private final AdEvents game = new AdEvents();
    private AuctionServer auction;
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void start() throws Exception {
        // The server is created first because its URL becomes the Nimbus endpoint in initNimbus
        // below.
        auction = new AuctionServer();
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        NimbusInterstitialMediator.setInterstitialEventsListener(game);
        NimbusRewardedMediator.setRewardedEventsListener(game);
        // The listeners are registered before initNimbus and before any load.
        NimbusBridge.initNimbus(auction.url(), "publisher-key", false);
    }

    @After
    public void close() {
        // The activity is torn down before the server is stopped.
        controller.pause().stop().destroy();
        auction.stop();
    }

    /**
     * Reads only the most recent request, so it must follow the load whose request it checks; with
     * no requests recorded, size() - 1 is -1 and get throws.
     */
    private JSONObject lastUserExt() throws Exception {
        JSONObject request = auction.requests.get(auction.requests.size() - 1);
        return request.getJSONObject("user").getJSONObject("ext");
    }

    /**
     * Runs the tasks queued on the main looper without moving the clock forward; it is called
     * after each partner init so the init work queued there has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unityAdsBidsCarryTheTokenAndPlayThroughUnityAds() throws Exception {
        // Unity Ads that did not start gives no token; the request goes out without one.
        UnityAdsNimbusBridge.initUnityAdsNimbus("");
        idle();
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        assertFalse(lastUserExt().has("unity_buyeruid"));
        // Drops the first rewarded ad so the next wait on isRewardedAvailableNimbus reflects the
        // new load.
        NimbusBridge.dismissRewardedNimbus();

        UnityAdsNimbusBridge.initUnityAdsNimbus("game-7");
        idle();
        assertTrue(UnityAds.isInitialized());
        // The header bidding flag must be committed to Unity Ads' metadata by the init call.
        assertEquals("enabled", MetaData.committed.get("headerbidding.mode"));
        // From here the server answers "bonus" with a Unity bid, so the rewarded show below plays
        // through Unity Ads.
        auction.networkForPosition.put("bonus", "unity");
        // Clearing the recorder makes the ordered check below start from this round's events.
        game.heard.clear();
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        // The token starts with the game id given to initUnityAdsNimbus, so "game-7" yields
        // "unity-game-7-" and then more text.
        assertTrue(lastUserExt().getString("unity_buyeruid").startsWith("unity-game-7-"));
        JSONObject device = auction.requests.get(auction.requests.size() - 1).getJSONObject("device");
        // hwv joins Build.MANUFACTURER and Build.MODEL with a comma and a space.
        assertEquals(Build.MANUFACTURER + ", " + Build.MODEL, device.getString("hwv"));
        // Interstitials carry no Unity token.
        NimbusBridge.loadInterstitialNimbus("level_end", 0f);
        await(NimbusBridge::isInterstitialAvailableNimbus);
        assertFalse(lastUserExt().has("unity_buyeruid"));

        NimbusBridge.showRewardedNimbus();
        await(() -> game.heard.contains("RewardedDismissed"));
        assertEquals(Arrays.asList("RewardedLoaded", "InterstitialLoaded", "RewardedShown", "UserRewarded", "RewardedDismissed"), game.names());

        // With no activity to show in, the controller tries three more times, then fails.
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        // Clearing the current activity reference leaves the rewarded show nothing to show in.
        Platform.setCurrentActivity(new WeakReference<>(null));
        NimbusBridge.showRewardedNimbus();
        // Five 100 ms steps give the main looper 500 ms of clock time, in which all of the retries
        // posted by the show path run out.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList("RewardedLoaded", "RewardedShowFailed"), game.names());
    }

    @Test
    public void liftoffBidsCarryTheTokenAndPlayThroughVungle() throws Exception {
        // A Vungle SDK that did not start gives a token error; the request goes out without one.
        LiftoffNimbusBridge.initLiftoffNimbus("");
        idle();
        NimbusBridge.loadInterstitialNimbus("level_end", 0f);
        await(NimbusBridge::isInterstitialAvailableNimbus);
        assertFalse(lastUserExt().has("vungle_buyeruid"));
        // Drops the first interstitial so the next availability wait reflects the new load.
        NimbusBridge.dismissInterstitialNimbus();

        LiftoffNimbusBridge.initLiftoffNimbus("app-3");
        idle();
        assertTrue(VungleAds.isInitialized());
        // Both positions are answered with Vungle bids, so the interstitial and the rewarded ad
        // both render through Vungle.
        auction.networkForPosition.put("level_end", "vungle");
        auction.networkForPosition.put("chest", "vungle");
        game.heard.clear();
        NimbusBridge.loadInterstitialNimbus("level_end", 0f);
        await(NimbusBridge::isInterstitialAvailableNimbus);
        // The token starts with the app id given to initLiftoffNimbus: "app-3" yields
        // "vungle-app-3-" and then more text.
        assertTrue(lastUserExt().getString("vungle_buyeruid").startsWith("vungle-app-3-"));
        NimbusBridge.showInterstitialNimbus();
        await(() -> game.heard.contains("InterstitialDismissed"));

        NimbusBridge.loadRewardedNimbus("chest", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        NimbusBridge.showRewardedNimbus();
        await(() -> game.heard.contains("RewardedDismissed"));
        assertEquals(Arrays.asList("InterstitialLoaded", "InterstitialShown", "InterstitialDismissed",
                "RewardedLoaded", "RewardedShown", "UserRewarded", "RewardedDismissed"), game.names());
    }
}
