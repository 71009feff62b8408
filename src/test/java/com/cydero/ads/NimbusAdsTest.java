/*
 * Robolectric tests that call NimbusBridge against a local AuctionServer. The server records each
 * bid request as JSON and each fired tracking URL, and it can answer no bid for chosen positions.
 * Requests and answers travel on other threads, so tests use await, which runs the main looper and
 * sleeps until a condition holds or about ten seconds pass. Checks cover both sides: the events
 * the game receives through AdEvents, and the OpenRTB fields the server received, such as imp,
 * regs and user.
 */
package com.cydero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.ads.networks.nimbus.banner.NimbusBannerMediator;
import com.cydero.ads.networks.nimbus.interstitial.NimbusInterstitialMediator;
import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.valtator.render.NimbusAdView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import nimbus.auction.AuctionServer;

/** Nimbus ads through NimbusBridge, against the stand-in auction server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NimbusAdsTest {
    private final AdEvents game = new AdEvents();
    /**
     * A new server is made for each test. It is stopped in close(), or earlier by the test that
     * needs network failures.
     */
    private AuctionServer auction;
    private ActivityController<CyderoUnityActivity> controller;
    private CyderoUnityActivity activity;

    @Before
    public void start() throws Exception {
        auction = new AuctionServer();
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        activity = controller.get();
        NimbusBannerMediator.setBannerEventsListener(game);
        NimbusInterstitialMediator.setInterstitialEventsListener(game);
        NimbusRewardedMediator.setRewardedEventsListener(game);
        // The true flag shows up as test=1 in the requests checked below.
        NimbusBridge.initNimbus(auction.url(), "publisher-key", true);
    }

    @After
    public void close() {
        NimbusBridge.dismissInterstitialNimbus();
        NimbusBridge.dismissRewardedNimbus();
        // The dismisses and the timeout reset carry nothing into the next test. 5 seconds is the
        // value that failuresReachTheGame lowers and then sets back.
        NimbusBridge.setNimbusInterstitialLoadTimeOut(5.0);
        // Runs the dismiss work before the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        auction.stop();
    }

    /** Runs the main thread until the condition holds; the auction answers on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms each, so about ten seconds of sleep before failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met on the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static JSONObject payload(String event) throws Exception {
        // Parses the JSON after the first space of an AdEvents entry.
        return new JSONObject(event.substring(event.indexOf(' ') + 1));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aBannerLoadsShowsRefreshesAndHides() throws Exception {
        NimbusBridge.setNimbusGdprConsent(true);
        NimbusBridge.setDataSharingConsentStatusNimbus("1YNN");
        // 320 appears below as both the request's banner width and the layout width, and 100 as
        // the layout's top margin.
        NimbusBridge.setBannerLayoutNimbus(320, 50, 100, 0);
        assertTrue(NimbusBridge.loadBannerNimbus("lobby_banner"));
        // Waits for the last of the three show events, because the auction answers off the main
        // thread.
        await(() -> game.heard.stream().anyMatch(e -> e.startsWith("AdViewShown")));
        // The first event's payload carries the position passed to loadBannerNimbus.
        assertEquals("lobby_banner", payload(game.heard.get(0)).getString("position"));
        assertEquals(Arrays.asList("AdViewLoaded", "AdViewWillShow", "AdViewShown"), game.names());

        JSONObject request = auction.requests.get(0);
        JSONObject banner = request.getJSONArray("imp").getJSONObject(0).getJSONObject("banner");
        assertEquals(320, banner.getInt("w"));
        assertEquals("1YNN", request.getJSONObject("regs").getJSONObject("ext").getString("us_privacy"));
        // The GDPR consent granted above is sent as consent "1".
        assertEquals("1", request.getJSONObject("user").getJSONObject("ext").getString("consent"));
        assertEquals(1, request.getInt("test"));

        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(100, ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).topMargin);
        assertEquals(320, layout.getLayoutParams().width);
        assertTrue(layout.getChildAt(0) instanceof NimbusAdView);
        // The impression tracker is fired over the network, so it is awaited too.
        await(() -> auction.firedTrackers.stream().anyMatch(t -> t.endsWith("event=impression")));

        // A new banner replaces the shown one after 20 seconds.
        idleFor(21);
        await(() -> auction.requests.size() == 2 && layout.getChildCount() == 1 && game.heard.contains("AdViewShown"));

        // A new load releases the banner shown before it.
        game.heard.clear();
        // Reloading while a banner shows must still leave only one child once the new banner
        // renders.
        NimbusBridge.loadBannerNimbus("lobby_banner");
        await(() -> game.heard.contains("AdViewShown"));
        assertEquals(1, layout.getChildCount());

        NimbusBridge.fadeOutBannerNimbus(0.2f);
        idleFor(1);
        assertEquals(View.GONE, layout.getVisibility());
        NimbusBridge.fadeInBannerNimbus(0.2f);
        idleFor(1);
        assertEquals(View.VISIBLE, layout.getVisibility());
        NimbusBridge.hideBannerNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());

        // A banner hidden before its answer came is destroyed once it renders.
        game.heard.clear();
        NimbusBridge.loadBannerNimbus("lobby_banner");
        // Hidden right after the load and before the auction answers, so the banner renders while
        // hidden.
        NimbusBridge.hideBannerNimbus();
        // AdViewWillShow still reaches the game, but nothing is added to the layout.
        await(() -> game.heard.contains("AdViewWillShow"));
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void anInterstitialShowsFullScreenWithItsEndCardAndCloses() throws Exception {
        // The 2 second delay is checked by idling 2 seconds before the close button is found
        // visible.
        NimbusBridge.setNimbusInterstitialCloseButtonDelay(2);
        // The second value is sent as the video maxduration of 25.
        NimbusBridge.setNimbusInterstitialVideoDuration(5, 25);
        // 0.5 is sent as the banner bidfloor.
        NimbusBridge.loadInterstitialNimbus("level_end", 0.5f);
        await(() -> NimbusBridge.isInterstitialAvailableNimbus());
        JSONObject imp = auction.requests.get(0).getJSONArray("imp").getJSONObject(0);
        assertEquals(1, imp.getInt("instl"));
        assertEquals(0.5, imp.getJSONObject("banner").getDouble("bidfloor"), 1e-6);
        assertEquals(25, imp.getJSONObject("video").getInt("maxduration"));
        assertEquals(1, imp.getJSONObject("video").getJSONArray("companionad").getJSONObject(0).getInt("vcm"));

        NimbusBridge.showInterstitialNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial shows in a Dialog whose content view holds the NimbusAdView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("InterstitialLoaded", "InterstitialShown"), game.names());

        idleFor(2);
        NimbusAdView adView = (NimbusAdView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The close button is taken to be the ad view's last child.
        View closeButton = adView.getChildAt(adView.getChildCount() - 1);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("InterstitialDismissed"), game.names());
        // Closing the interstitial uses it up.
        assertFalse(NimbusBridge.isInterstitialAvailableNimbus());
    }

    @Test
    public void aRewardedAdRewardsOnceItHasShownLongEnough() throws Exception {
        NimbusBridge.setNimbusRewardedCloseButtonDelay(3);
        NimbusBridge.setNimbusRewardedVideoDuration(10, 20);
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(() -> NimbusBridge.isRewardedAvailableNimbus());
        JSONObject video = auction.requests.get(0).getJSONArray("imp").getJSONObject(0).getJSONObject("video");
        // Rewarded requests mark the video as rewarded and send the first duration value as
        // minduration.
        assertEquals(1, video.getJSONObject("ext").getInt("is_rewarded"));
        assertEquals(10, video.getInt("minduration"));

        NimbusBridge.showRewardedNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        // After two seconds on screen there is no reward yet. The third second below, which
        // matches the 3 second delay set above, brings UserRewarded.
        idleFor(2);
        assertEquals(Arrays.asList("RewardedLoaded", "RewardedShown"), game.names());
        idleFor(1);
        assertEquals(Arrays.asList("UserRewarded"), game.names());
        NimbusBridge.dismissRewardedNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(NimbusBridge.isRewardedAvailableNimbus());
    }

    /** The answer to a load that a newer load replaced reaches neither the game nor the slot. */
    @Test
    public void aNewerLoadSilencesTheOneItReplaced() throws Exception {
        // The older rewarded load asks for "gone", which gets no bid. A failure from it would
        // therefore appear in the events if it were not silenced.
        auction.noBidPositions.add("gone");
        NimbusBridge.loadInterstitialNimbus("first", 0f);
        NimbusBridge.loadRewardedNimbus("gone", 0f);
        // The newer loads come once the first requests are under way, before their answers.
        new Handler(Looper.getMainLooper()).post(() -> {
            NimbusBridge.loadInterstitialNimbus("second", 0f);
            NimbusBridge.loadRewardedNimbus("second", 0f);
        });
        // Four requests means each ad type was requested twice.
        await(() -> auction.requests.size() == 4 && NimbusBridge.isInterstitialAvailableNimbus() && NimbusBridge.isRewardedAvailableNimbus());
        // The extra time and idling let any late answer to the first loads arrive before the
        // events are counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the two answers for "second" may reach the game. On failure, the assertion message
        // lists every event heard.
        assertEquals(game.heard.toString(), 2, game.heard.size());
        for (String event : game.heard) {
            assertEquals("second", payload(event).getString("position"));
        }
        assertTrue(NimbusBridge.isInterstitialAvailableNimbus() && NimbusBridge.isRewardedAvailableNimbus());
    }

    @Test
    public void amazonBidsGoIntoTheNimbusRequests() throws Exception {
        NimbusBridge.initAmazonNimbus("aps-app", true);
        shadowOf(Looper.getMainLooper()).idle();
        NimbusBridge.loadInterstitialAmazonNimbus("level_end", "slot-inter", 0.2f);
        await(() -> NimbusBridge.isInterstitialAvailableNimbus());
        NimbusBridge.loadRewardedAmazonNimbus("bonus", "", 0f);
        await(() -> NimbusBridge.isRewardedAvailableNimbus());

        // The Amazon bid travels in imp.ext.aps, with the slot id in amzn_slot.
        JSONObject aps = auction.requests.get(0).getJSONArray("imp").getJSONObject(0).getJSONObject("ext").getJSONArray("aps").getJSONObject(0);
        assertEquals("slot-inter", aps.getJSONArray("amzn_slot").getString(0));
        // No Amazon bid for an empty slot: Nimbus loads without one.
        assertEquals(0, auction.requests.get(1).getJSONArray("imp").getJSONObject(0).getJSONObject("ext").getJSONArray("aps").length());
    }

    @Test
    public void failuresReachTheGame() throws Exception {
        auction.noBidPositions.add("empty");
        NimbusBridge.loadInterstitialNimbus("empty", 0f);
        await(() -> !game.heard.isEmpty());
        // A no-bid answer reaches the game as NO_FILL.
        assertEquals("NO_FILL", payload(game.heard.remove(0)).getString("reason"));

        NimbusBridge.showInterstitialNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing with nothing loaded fails at once with EXCEPTION.
        assertEquals("EXCEPTION", payload(game.heard.remove(0)).getString("reason"));

        // A 0.001 second timeout ends the load before the auction can answer.
        NimbusBridge.setNimbusInterstitialLoadTimeOut(0.001);
        NimbusBridge.loadInterstitialNimbus("level_end", 0f);
        await(() -> !game.heard.isEmpty());
        // Waits past the answer that still comes back, to show that it adds no second event.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TIMEOUT", payload(game.heard.remove(0)).getString("reason"));
        assertTrue(game.heard.isEmpty());
        // The late answer is not kept as a loaded ad either.
        assertFalse(NimbusBridge.isInterstitialAvailableNimbus());

        // Set back so the next load fails from the network, not from the timeout.
        NimbusBridge.setNimbusInterstitialLoadTimeOut(5.0);
        // With the server stopped the request can't connect, and this is reported as
        // NETWORK_ERROR.
        auction.stop();
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(() -> !game.heard.isEmpty());
        assertEquals("NETWORK_ERROR", payload(game.heard.remove(0)).getString("reason"));
    }
}
