/*
 * Robolectric tests that call the native bridges the way the game does, each against a newly
 * launched CyderoUnityActivity. Before each test the activity is set up, a
 * CoreMessageBridgeTest.Recorder becomes the bridge's receiver and the game is marked ready, so
 * callbacks reach the recorder at once. After each test the activity is destroyed and
 * UnityPlayer.currentActivity is cleared. Tests that post work to the main thread drain its looper
 * with idle() before asserting, and asynchronous id lookups are awaited with a latch or by
 * polling.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.fragment.app.Fragment;

import com.cydero.ads.PlatformHelperBridge;
import com.cydero.ads.utils.AdsFragment;
import com.cydero.ads.utils.IAdsActivityTracker;
import com.evvatix.pubtech.identifiers.PubTechIdentifiers;
import com.google.android.gms.appset.AppSetIdInfo;
import com.solrolor.identity.customtabs.SolrolorLoginFragment;
import com.solrolor.sdk.errorreporter.ForcedCrashNativeManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The device, id, permission, rating, login, crash and platform bridges, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgesTest {
    /**
     * The Recorder from the bridge tests is reused, so results read the same "Method args" way.
     */
    private final CoreMessageBridgeTest.Recorder game = new CoreMessageBridgeTest.Recorder();
    private ActivityController<CyderoUnityActivity> controller;
    private CyderoUnityActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        activity = controller.get();
        CoreMessageBridge.getInstance().setCoreAndroidMessageListener(game);
        // Marking the game ready here lets permission results reach the recorder at once instead
        // of being held.
        CyderoUnityActivity.setUnityReady();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // The field is static, and clearing it keeps this destroyed activity from reaching the
        // next test's bridges.
        UnityPlayer.currentActivity = null;
    }

    private static void idle() {
        // Runs every task queued on the main looper; posted work such as fragment transactions
        // does not run until then.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceFactsReachTheGame() {
        // The array alternates keys and values, so a key's value sits at the index after it; 30
        // entries make 15 pairs.
        List<String> properties = Arrays.asList(AndroidNativeInfo.getNativeProperties(activity));
        assertEquals(30, properties.size());
        assertEquals(Build.MODEL, properties.get(properties.indexOf("deviceModel") + 1));
        // deviceId is expected to carry the same value as androidId.
        assertEquals(properties.get(properties.indexOf("androidId") + 1), properties.get(properties.indexOf("deviceId") + 1));
        assertFalse(AndroidNativeInfo.checkIsEmulator(activity));
        assertTrue(AndroidNativeInfo.getPushEnabled(activity));

        // The network type is read only while READ_BASIC_PHONE_STATE is granted: granted gives the
        // LTE constant as a decimal string, and denied gives "Unknown".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_BASIC_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(Integer.toString(TelephonyManager.NETWORK_TYPE_LTE), CyderoUnityActivity.getCurrentNetworkType());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_BASIC_PHONE_STATE);
        assertEquals("Unknown", CyderoUnityActivity.getCurrentNetworkType());
        // EmulatorDetectorRunner reaching the game: CoreMessageBridgeTest.
    }

    /** Robolectric has no Play services: the code's own "not available" paths answer. */
    @Test
    public void adIdsAnswerWithoutPlayServices() throws Exception {
        CountDownLatch answered = new CountDownLatch(1);
        List<Object> result = new ArrayList<>();
        // The callback gets the id, the opt-in flag and an error text; without Play services the
        // expected values are "", false and "".
        UnitySupport.updateAdvertisingIdInfo((id, optIn, error) -> {
            result.addAll(Arrays.asList(id, optIn, error));
            answered.countDown();
        });
        // The answer may come from another thread, so the test waits up to 5 seconds for the
        // latch.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("", false, ""), result);
        assertTrue(ShadowLog.getLogsForTag(UnitySupport.class.getCanonicalName()).stream()
                .anyMatch(log -> log.msg.contains("Google Play services is not available")));

        UnitySupport.retrieveAppSetId();
        idle();
        // Polls up to 100 times at 50 ms, idling the main looper each round in case the result is
        // delivered through it.
        for (int i = 0; i < 100 && UnitySupport.getAppSetResult() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        AppSetResult appSet = UnitySupport.getAppSetResult();
        // Without Play services the library answers with an id of its own for this app.
        assertNotNull(appSet.getAppSetId());
        assertEquals(AppSetIdInfo.SCOPE_APP, appSet.getAppSetScope());

        // ANDROID_ID is written into the emulated secure settings and read back through
        // PubTechIdentifiers; with no ad id the JSON has no googleAdId key.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject ids = new JSONObject(PubTechIdentifiers.getIdentifiersJson(true));
        assertEquals("a1b2c3", ids.getString("androidId"));
        assertFalse(ids.has("googleAdId"));
    }

    @Test
    public void permissionResultsReachTheGame() {
        ShadowActivity shadow = shadowOf(activity);
        // Three rounds, each answering the same CAMERA request in a different way.
        String[] answers = {"granted", "rationale", "denied"};
        for (String answer : answers) {
            PermissionManager.requestPermission(Manifest.permission.CAMERA);
            idle();
            // Takes the last PermissionManagerFragment in the list, the one this round's request
            // added.
            Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof PermissionManager.PermissionManagerFragment)
                    .reduce((first, last) -> last).get();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
            // The result code is 0 (granted) or -1 (denied). A denial with the rationale flag set
            // is expected as OnPermissionDeniedShowRationale, and without it as
            // OnPermissionDenied.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, answer.equals("rationale"));
            fragment.onRequestPermissionsResult(0, request.requestedPermissions,
                    new int[] {answer.equals("granted") ? 0 : -1});
        }
        assertEquals(Arrays.asList(
                "OnPermissionGranted android.permission.CAMERA",
                "OnPermissionDeniedShowRationale android.permission.CAMERA",
                "OnPermissionDenied android.permission.CAMERA"), game.received);
        // Answered requests leave, so a return to the foreground asks nothing again.
        controller.pause().stop().restart().resume();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof PermissionManager.PermissionManagerFragment));

        // Once the permission is granted on the activity, hasPermission reports true.
        shadow.grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionManager.hasPermission(Manifest.permission.CAMERA));

        PermissionManager.showAppInfo();
        // showAppInfo starts the app-details settings screen, with a "package:" URI naming this
        // app.
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void rateAppRunsTheFakeReviewFlowToItsEnd() {
        // The review flow is posted, so idle() lets it run; its completion is seen only as a log
        // line under the SDK tag.
        new RateApp().rateApplication(true);
        idle();
        assertTrue(ShadowLog.getLogsForTag("[SOLROLOR-SDK]").stream()
                .anyMatch(log -> log.msg.equals("App review request is complete.")));
    }

    /** The login opens a custom tab; the fallback opens only when no redirect intent came back. */
    @Test
    public void customTabLoginOpensTheFallbackUnlessARedirectArrived() {
        // A start made before there is an activity is made again once there is one.
        UnityPlayer.currentActivity = null;
        SolrolorLoginFragment.start();
        UnityPlayer.currentActivity = activity;
        // Now that there is an activity, this call and the earlier one can take effect; idle()
        // then runs the fragment transaction.
        SolrolorLoginFragment.start();
        idle();
        ShadowActivity shadow = shadowOf(activity);

        SolrolorLoginFragment.launchUrlWithFallback("https://login.test/auth", "https://login.test/fallback");
        // The custom tab is started for a result. Clearing the queue afterwards means the next
        // getNextStartedActivity can only be the fallback.
        ShadowActivity.IntentForResult tab = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        assertEquals("https://login.test/auth", tab.intent.getDataString());
        // The session extra marks the intent as a custom tab launch rather than a plain browser
        // view.
        assertTrue(tab.intent.hasExtra("android.support.customtabs.extra.SESSION"));
        // Pausing, delivering a cancelled result and resuming acts as a return from the tab with
        // no redirect, so the fallback URL opens as ACTION_VIEW.
        controller.pause();
        shadow.receiveResult(tab.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        Intent fallback = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("https://login.test/fallback", fallback.getDataString());

        SolrolorLoginFragment.launchUrlWithFallback("https://login.test/auth", "https://login.test/fallback");
        tab = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        controller.pause();
        // A deep link that arrives while paused counts as the redirect, so after the same
        // cancelled result no fallback is started.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://login?token=t")));
        shadow.receiveResult(tab.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void forcedCrashesThrowTheirExceptions() {
        // Each trigger is passed as a method reference and must throw its own exception type.
        assertThrows(RuntimeException.class, ForcedCrashNativeManager::TriggerRuntimeException);
        assertThrows(IndexOutOfBoundsException.class, ForcedCrashNativeManager::TriggerOutOfRangeException);
    }

    @Test
    public void platformHelperGivesTheDisplayRelaysResumeAndWritesTheConsent() {
        // Width and height are expected to match the activity's display metrics in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, PlatformHelperBridge.getDisplayWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, PlatformHelperBridge.getDisplayHeight());

        // idle() attaches the ads fragment, after which the activity's lifecycle changes reach the
        // subscribed tracker.
        PlatformHelperBridge.createAdsFragment();
        idle();
        List<String> seen = new ArrayList<>();
        AdsFragment.subscribeActivityTracker(new IAdsActivityTracker() {
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
        });
        // One pause and one resume must arrive in that order.
        controller.pause().resume();
        assertEquals(Arrays.asList("pause", "resume"), seen);

        // Writes IAB TCF keys to the default SharedPreferences: gdprApplies as 1 and a TC string,
        // of which only the prefix is checked.
        PlatformHelperBridge.setGDPRString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", 0));
        assertTrue(prefs.getString("IABTCF_TCString", "").startsWith("CPJ7oH6PJ7oH6"));
    }

    @Test
    public void withoutACurrentActivityTheBridgesDoNothing() {
        UnityPlayer.currentActivity = null;
        // Clearing the static instance lets the assertion below show that createAdsFragment made
        // none without an activity.
        AdsFragment.instance = null;
        new RateApp().rateApplication(true);
        PlatformHelperBridge.createAdsFragment();
        PermissionManager.showAppInfo();
        // Drains posted work so that anything the calls scheduled would have run before the
        // checks.
        idle();
        assertNull(AdsFragment.instance);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The missing activity is reported by this log line rather than by an exception.
        assertTrue(ShadowLog.getLogsForTag("[SOLROLOR-SDK]").stream()
                .anyMatch(log -> log.msg.equals("Unity Current Activity not found")));
    }
}
