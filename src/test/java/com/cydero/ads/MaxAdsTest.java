/*
 * Robolectric tests that call MaxBridge as the game does. Results are checked through one AdEvents
 * instance registered as every listener, through state on the AppLovin and Amazon SDK objects, and
 * through the activity's views. Before each test, launch resets process-wide singletons, sets the
 * locale to Germany, builds a CyderoUnityActivity, and initialises MAX with a user id, two ad
 * units and one segment. Events only arrive once the main looper runs, so tests idle it before
 * checking them.
 */
package com.cydero.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.cydero.ads.networks.amazon.AmazonMaxMediator;
import com.cydero.ads.networks.max.MaxMediator;
import com.cydero.ads.networks.max.adview.AdViewMaxMediator;
import com.cydero.ads.networks.max.banner.BannerMaxMediator;
import com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator;
import com.cydero.unity.CyderoUnityActivity;
import com.solrolor.sdk.ads.max.MaxBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/** AppLovin MAX, and Amazon bids in MAX loads, through MaxBridge as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdsTest {
    private final AdEvents game = new AdEvents();
    private ActivityController<CyderoUnityActivity> controller;
    private CyderoUnityActivity activity;
    /**
     * Holds the JVM default locale from before the test, which close() puts back because launch
     * replaces it for the whole process.
     */
    private Locale locale;

    @Before
    public void launch() throws Exception {
        // The banner mediator is one per process; each test's activity gets a layout of its own.
        Field banner = BannerMaxMediator.class.getDeclaredField("bannerMaxMediator");
        banner.setAccessible(true);
        Field layout = AdViewMaxMediator.class.getDeclaredField("adViewLayout");
        layout.setAccessible(true);
        // Clears the layout held by the shared banner mediator. A layout left from the previous
        // test would belong to an activity that close() has already destroyed.
        layout.set(banner.get(null), null);
        // So is the SDK: each test starts it anew, as a first launch would.
        AppLovinSdk sdk = AppLovinSdk.getInstance(null);
        sdk.initializationConfiguration = null;
        Field configuration = AppLovinSdk.class.getDeclaredField("configuration");
        configuration.setAccessible(true);
        Constructor<AppLovinSdkConfiguration> unstarted = AppLovinSdkConfiguration.class.getDeclaredConstructor(boolean.class);
        unstarted.setAccessible(true);
        // The SDK's configuration is replaced with one made through its private boolean
        // constructor, and the init configuration is cleared. This way initMax below starts the
        // SDK as on a first launch.
        configuration.set(sdk, unstarted.newInstance(false));
        locale = Locale.getDefault();
        // Germany makes getCountry report DE and places the user where consent applies, which the
        // first test relies on for the stored "NO".
        Locale.setDefault(Locale.GERMANY);
        // setup() takes the activity through create, start and resume, so banner layouts can be
        // added to its content view.
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        activity = controller.get();
        MaxMediator.setMediatorEventsListener(game);
        MaxMediator.setBannerEventsListener(game);
        MaxMediator.setInterstitialEventsListener(game);
        MaxMediator.setRewardedEventsListener(game);
        AmazonMaxMediator.setBannerEventsListener(game);
        // Ad units are given as a JSON array and segments as "key:values" strings. For example,
        // "1:17,18" becomes a segment whose values are 17 and 18, as the first test checks.
        MaxBridge.initMax("player-1", true, "[\"inter-1\",\"rewarded-1\"]", "[\"1:17,18\"]", "sdk-key");
        idle();
    }

    @After
    public void close() {
        // The activity is torn down in lifecycle order, so the next launch builds a fresh one.
        controller.pause().stop().destroy();
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Runs the tasks on the main looper that are due now, without moving the clock. Delayed
        // work such as a fade stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String reason(String event) throws Exception {
        // Parses the JSON after the first space of an entry. For example, a load failure entry
        // with {"reason":"NO_FILL"} gives NO_FILL.
        return new JSONObject(event.substring(event.indexOf(' ') + 1)).getString("reason");
    }

    private MaxAdView bannerView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner layout is taken to be the last child added to the content view, with the
        // MaxAdView as its first child.
        FrameLayout layout = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        return (MaxAdView) layout.getChildAt(0);
    }

    @Test
    public void maxStartsAndKeepsThePrivacyAnswers() {
        assertEquals(Collections.singletonList("InitializationSucceeded"), game.names());
        assertEquals("DE", MaxBridge.getCountry());
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        assertEquals("player-1", sdk.getSettings().userIdentifier);
        assertEquals(Arrays.asList("inter-1", "rewarded-1"), sdk.initializationConfiguration.adUnitIds);
        assertEquals(Arrays.asList(17, 18), sdk.initializationConfiguration.segmentCollection.getSegments().get(0).getValues());
        // In Germany consent applies: with no answer stored, init stores a "no".
        assertEquals("NO", MaxBridge.getGdprConsentStatusMax());
        MaxBridge.grantGdprConsentMax();
        assertEquals("YES", MaxBridge.getGdprConsentStatusMax());
        MaxBridge.revokeGdprConsentMax();
        assertEquals("NO", MaxBridge.getGdprConsentStatusMax());
        MaxBridge.setDataSharingConsentStatusMax(false);
        // Refusing data sharing shows up as do-not-sell in the AppLovin privacy settings.
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
        MaxBridge.setUserInfoMax("player-2");
        assertEquals("player-2", sdk.getSettings().userIdentifier);
        // Compared with the count before the call, because the SDK object is not reset between
        // tests.
        int shown = sdk.mediationDebuggerShown;
        MaxBridge.showMaxMediationDebugger();
        assertEquals(shown + 1, sdk.mediationDebuggerShown);

        // An SDK that will not start reports a failure.
        game.heard.clear();
        // When initMax is called again with empty ad units, segments and key, the failure comes
        // through the same listener.
        MaxBridge.initMax("player-2", false, "[]", "[]", "");
        assertEquals(Collections.singletonList("InitializationFailure"), game.names());
    }

    @Test
    public void maxBannerLoadsShowsFadesAndHides() throws Exception {
        game.heard.clear();
        // Without a layout the load fails, and leaves nothing to fade in.
        MaxBridge.loadBannerMax("banner-1", false);
        idle();
        // remove(0) takes the failure off the list, so the entry checked at index 0 later is the
        // next load's event.
        assertEquals("EXCEPTION", reason(game.heard.remove(0)));
        // The game calls from its own thread, so the fade runs later on the main thread.
        Thread unityThread = new Thread(() -> MaxBridge.fadeInBannerMax(0.2f));
        unityThread.start();
        // join() makes sure the call has returned on its own thread before the main looper runs
        // what it posted.
        unityThread.join();
        idle();

        MaxBridge.setBannerLayoutMax(0, 100, 320, 50);
        MaxBridge.setBannerPlacementMax("lobby");
        MaxBridge.loadBannerMax("banner-1", false);
        // The load completes only when the main looper runs, so the banner is not available yet.
        assertFalse(MaxBridge.isBannerAvailableMax());
        idle();
        assertEquals("banner-1", new JSONObject(game.heard.get(0).substring("AdViewLoaded ".length())).getString("ad_unit_id"));
        assertTrue(MaxBridge.isBannerAvailableMax());
        assertEquals("lobby", bannerView().getPlacement());
        View layout = (View) bannerView().getParent();
        // A loaded banner stays invisible until showBannerMax.
        assertEquals(View.INVISIBLE, layout.getVisibility());

        MaxBridge.showBannerMax();
        assertEquals(View.VISIBLE, layout.getVisibility());
        // Showing the banner turns on its auto refresh.
        assertTrue(bannerView().autoRefresh);
        assertEquals(Arrays.asList("AdViewLoaded", "AdViewShown"), game.names());
        MaxBridge.fadeOutBannerMax(0.2f);
        // Moves the looper clock one second, well past the 0.2 second fade, so the fade finishes
        // and the layout ends up GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, layout.getVisibility());
        MaxBridge.fadeInBannerMax(0.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, layout.getVisibility());

        MaxBridge.hideBannerMax();
        assertEquals(View.GONE, layout.getVisibility());
        // Hiding the banner also makes it unavailable until the next load.
        assertFalse(MaxBridge.isBannerAvailableMax());
        // Now that a layout exists, the failure for an empty ad unit id is NO_FILL, not the
        // EXCEPTION seen earlier.
        MaxBridge.loadBannerMax("", true);
        idle();
        assertEquals("NO_FILL", reason(game.heard.get(0)));
    }

    @Test
    public void maxInterstitialAndRewardedLoadAndShow() {
        game.heard.clear();
        // Showing before any load fails at once, which is the first event in the list checked
        // below.
        MaxBridge.showInterstitialMax("inter-1", "menu");
        MaxBridge.loadInterstitialMax("inter-1");
        assertFalse(MaxBridge.isInterstitialAvailableMax("inter-1"));
        idle();
        assertTrue(MaxBridge.isInterstitialAvailableMax("inter-1"));
        MaxBridge.showInterstitialMax("inter-1", "menu");
        idle();
        // A shown interstitial is used up and stays unavailable until it is loaded again.
        assertFalse(MaxBridge.isInterstitialAvailableMax("inter-1"));
        assertEquals(Arrays.asList("InterstitialShowFailed", "InterstitialLoaded", "InterstitialShown",
                "InterstitialImpression", "InterstitialDismissed"), game.names());

        MaxBridge.loadRewardedMax("rewarded-1");
        idle();
        assertTrue(MaxBridge.isRewardedAvailableMax("rewarded-1"));
        MaxBridge.showRewardedMax("rewarded-1", "shop", "player-1");
        idle();
        // Index 3 is the UserRewarded entry. Its text is compared exactly, which fixes the format
        // for an empty currency and a zero amount.
        assertEquals("UserRewarded currencyType&:&&,&amount&:&0", game.heard.get(3));
        assertEquals(Arrays.asList("RewardedLoaded", "RewardedShown", "RewardedImpression", "UserRewarded",
                "RewardedDismissed"), game.names());
        // A second show of the used rewarded ad fails, and so does a load with an empty ad unit.
        // Both failures arrive in the order of the calls.
        MaxBridge.showRewardedMax("rewarded-1", "shop", "player-1");
        MaxBridge.loadRewardedMax("");
        idle();
        assertEquals(Arrays.asList("RewardedShowFailed", "RewardedLoadFailed"), game.names());
    }

    @Test
    public void amazonBidsGoIntoTheMaxLoads() throws Exception {
        // The true flag is checked below as AdRegistration.testing.
        MaxBridge.initAmazonMax("aps-app", true);
        idle();
        assertEquals("aps-app", AdRegistration.getAppKey());
        assertEquals(MRAIDPolicy.CUSTOM, AdRegistration.mraidPolicy);
        assertTrue(AdRegistration.testing);
        // This privacy string must reach each Amazon bid, where it is checked as us_privacy.
        MaxBridge.setDataSharingConsentStatusAmazonMax("1YNN");

        MaxBridge.setBannerLayoutAmazonMax(0, 0, 320, 50, 320, 50);
        // The Amazon bid ends up in the banner's local extra parameters under
        // AMAZON_RESPONSE_MAX_KEY. The slot and the 320x50 size set above appear in its custom
        // params.
        assertTrue(MaxBridge.loadBannerAmazonMax("banner-2", "slot-banner", false));
        idle();
        Map<String, String> bid = ((DTBAdResponse) bannerView().localExtraParameters.get(AmazonMaxMediator.AMAZON_RESPONSE_MAX_KEY))
                .getDefaultDisplayAdsRequestCustomParams();
        assertEquals("slot-banner", bid.get("amzn_slot"));
        assertEquals("320x50", bid.get("amzn_sz"));
        assertEquals("1YNN", bid.get("us_privacy"));

        MaxBridge.loadInterstitialAmazonMax("inter-2", "slot-inter");
        MaxBridge.loadRewardedAmazonMax("rewarded-2", "");
        idle();
        // The interstitial is read from the mediator's private static map, keyed by ad unit id.
        Field ads = InterstitialMaxMediator.class.getDeclaredField("interstitialAds");
        ads.setAccessible(true);
        Object interstitial = ((Map<?, ?>) ads.get(null)).get("inter-2");
        Map<String, Object> interstitialExtras = ((com.applovin.mediation.ads.MaxInterstitialAd) interstitial).localExtraParameters;
        assertEquals("slot-inter", ((DTBAdResponse) interstitialExtras.get(AmazonMaxMediator.AMAZON_RESPONSE_MAX_KEY))
                .getDefaultVideoAdsRequestCustomParams().get("amzn_slot"));
        // No bid for the rewarded slot: MAX still loads, with Amazon's error.
        assertTrue(MaxRewardedAd.getInstance("rewarded-2", activity).localExtraParameters.containsKey(AmazonMaxMediator.AMAZON_ERROR_MAX_KEY));
        assertTrue(game.names().containsAll(Arrays.asList("AdViewLoaded", "InterstitialLoaded", "RewardedLoaded")));
        assertArrayEquals(new String[] {"1.0", "2.0", "3.0"}, AdRegistration.mraidSupportedVersions);
    }
}
