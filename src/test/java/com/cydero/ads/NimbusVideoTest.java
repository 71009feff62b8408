/*
 * A rewarded load for a position listed in auction.videoPositions gets a VAST video bid. The test
 * shows it, drives the main looper until the server has recorded every expected tracker and the
 * reward has fired, then walks the shown dialog's views to check the progress bar and end card. A
 * position in noMediaPositions gets a video with no playable media, which must hit its error
 * tracker and fail the show. Teardown dismisses any rewarded ad still up and drains the looper
 * before the activity and server go away.
 */
package com.cydero.ads;

import static com.cydero.ads.NimbusAdsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydero.ads.networks.nimbus.rewarded.NimbusRewardedMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.valtator.render.NimbusAdView;
import com.valtator.render.VideoAdRendererKt;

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
import java.util.List;
import java.util.stream.Collectors;

import nimbus.auction.AuctionServer;

/** A VAST video bid plays through the project's VAST code, against the stand-in auction server. */
@RunWith(RobolectricTestRunner.class)
public class NimbusVideoTest {
    /**
     * Registered only as the rewarded listener, so names() holds rewarded events alone.
     */
    private final AdEvents game = new AdEvents();
    private AuctionServer auction;
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void start() throws Exception {
        auction = new AuctionServer();
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        NimbusRewardedMediator.setRewardedEventsListener(game);
        NimbusBridge.initNimbus(auction.url(), "publisher-key", false);
        // The close-button delay is set once, before any load.
        NimbusBridge.setNimbusRewardedCloseButtonDelay(60);
    }

    @After
    public void close() {
        // Closes a dialog left open by a test, and drains the looper so the close runs before the
        // activity is destroyed.
        NimbusBridge.dismissRewardedNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        auction.stop();
    }

    private List<String> trackedEvents() {
        // Keeps the text after "event=" (6 characters long) in each fired tracker URL, so
        // ".../t?event=midpoint" gives "midpoint" and ".../t?event=error&code=403" gives
        // "error&code=403"; a URL without "event=" makes indexOf return -1, and the result starts
        // at index 5.
        return auction.firedTrackers.stream().map(t -> t.substring(t.indexOf("event=") + 6)).collect(Collectors.toList());
    }

    @Test
    public void aRewardedVideoPlaysTracksRewardsAndShowsItsEndCard() throws Exception {
        // Makes the server answer "bonus" with a VAST video bid.
        auction.videoPositions.add("bonus");
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        NimbusBridge.showRewardedNimbus();
        // Trackers fire on other threads, each in its own time.
        List<String> tracked = Arrays.asList("vast_impression", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "creativeView");
        // At most 500 rounds: each moves the main looper 100 ms and sleeps 20 ms of real time so
        // the tracker threads get to run. The loop stops early once every tracker and the reward
        // have been seen.
        for (int i = 0; i < 500 && !(trackedEvents().containsAll(tracked) && game.heard.contains("UserRewarded")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The list is the failure message, so a failing run shows which trackers did arrive.
        assertTrue(trackedEvents().toString(), trackedEvents().containsAll(tracked));
        assertEquals(Arrays.asList("RewardedLoaded", "RewardedShown", "UserRewarded"), game.names());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds a NimbusAdView whose first child is the video NimbusAdView.
        NimbusAdView blocking = (NimbusAdView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        NimbusAdView video = (NimbusAdView) blocking.getChildAt(0);
        ProgressBar progress = null;
        ImageView endCard = null;
        // Scans the video view's children; if a type appears twice, the last one wins, and a
        // missing one stays null, which makes the asserts below throw.
        for (int i = 0; i < video.getChildCount(); i++) {
            View child = video.getChildAt(i);
            if (child instanceof ProgressBar) progress = (ProgressBar) child;
            if (child instanceof ImageView) endCard = (ImageView) child;
        }
        // After the video completes, the bar reads 100 and stays visible next to the loaded end
        // card.
        assertEquals(100, progress.getProgress());
        assertSame(progress, VideoAdRendererKt.getProgressBar(video));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(endCard.getDrawable() != null);

        NimbusBridge.dismissRewardedNimbus();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing and draining the looper must close the ad's dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aVideoWithNoPlayableMediaFiresItsErrorUrlAndFails() throws Exception {
        // Makes the server answer "bonus" with a video that has no playable media.
        auction.noMediaPositions.add("bonus");
        NimbusBridge.loadRewardedNimbus("bonus", 0f);
        await(NimbusBridge::isRewardedAvailableNimbus);
        NimbusBridge.showRewardedNimbus();
        // The failed show fires the VAST error URL with code 403, which trackedEvents returns as
        // "error&code=403".
        await(() -> trackedEvents().contains("error&code=403"));
        assertEquals(Arrays.asList("RewardedLoaded", "RewardedShowFailed"), game.names());
        // A failed show also uses up the loaded ad.
        assertFalse(NimbusBridge.isRewardedAvailableNimbus());
    }
}
