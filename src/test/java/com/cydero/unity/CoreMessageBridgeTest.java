/*
 * Robolectric tests of how native messages reach the game's receiver through the CoreMessageBridge
 * singleton. Each test starts from a cleared bridge and hands it a Recorder, which turns every
 * callback into one "Method args" string. The bridge is then driven directly, through the
 * lifecycle of CyderoUnityActivity or through PendingEventManager, and the recorded list is
 * compared. The tests show that messages are held until CyderoUnityActivity.setUnityReady is
 * called and then arrive in the order they were sent, that a receiver set late still gets earlier
 * messages, and that each thread's messages keep their order. The last two tests cover
 * UnitySupport's send to the player and BundleUtils' bundle conversion.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreMessageBridgeTest {
    /** The game's receiver: records each call as "Method args". */
    static class Recorder implements ICoreAndroidMessage {
        /**
         * Synchronized because one test appends from four threads at once and another gets its
         * callback from a background emulator check.
         */
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        /**
         * Arguments are joined by single spaces, so ("Boss", "Spawned", "1") is recorded as
         * "AndroidMessage Boss Spawned 1".
         */
        public void AndroidMessage(String gameObject, String method, String data) { received.add("AndroidMessage " + gameObject + " " + method + " " + data); }
        public void AndroidTrimMessage(int trimLevel) { received.add("AndroidTrimMessage " + trimLevel); }
        public void OnPermissionGranted(String permission) { received.add("OnPermissionGranted " + permission); }
        public void OnPermissionDenied(String permission) { received.add("OnPermissionDenied " + permission); }
        public void OnPermissionDeniedShowRationale(String permission) { received.add("OnPermissionDeniedShowRationale " + permission); }
        public void OnEmulatorCheckNative(Boolean isEmulator) { received.add("OnEmulatorCheckNative " + isEmulator); }
        public void HandleNativeOpenUrl(String url) { received.add("HandleNativeOpenUrl " + url); }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test gets an empty list.
     */
    private final Recorder game = new Recorder();
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void newBridge() throws Exception {
        // The bridge is a process-wide singleton; each test starts with a game that is not ready.
        Field instance = CoreMessageBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            // Only tests that called start have a controller; the others never open an activity.
            controller.pause().stop().destroy();
        }
    }

    private CyderoUnityActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume with this intent, so its
        // launch URL is already handled before the test sets a receiver.
        controller = Robolectric.buildActivity(CyderoUnityActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void messagesQueueUntilUnityIsReadyThenPassStraightOn() {
        CyderoUnityActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=3")));
        // The receiver is set after the activity has started, and the game is not ready yet, so
        // nothing may arrive.
        CoreMessageBridge.getInstance().setCoreAndroidMessageListener(game);
        // The two-argument form is expected to reach the game as gameObject CyderoPlatform with
        // method RewardGranted.
        PendingEventManager.addEventsForUnity("RewardGranted", "{\"coins\":5}");
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(Collections.emptyList(), game.received);

        // The flush keeps the order in which messages were sent: the launch URL first, then the
        // event, then the trim level.
        CyderoUnityActivity.setUnityReady();
        assertEquals(Arrays.asList(
                "HandleNativeOpenUrl game://open?level=3",
                "AndroidMessage CyderoPlatform RewardGranted {\"coins\":5}",
                "AndroidTrimMessage " + ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW), game.received);

        // After the game is ready a new intent is passed on at once, so it lands at index 3, right
        // after the three flushed messages.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop")));
        assertEquals("HandleNativeOpenUrl game://shop", game.received.get(3));
    }

    @Test
    public void readyListenersHearOnceAfterTheQueueIsFlushed() {
        CyderoUnityActivity activity = start(new Intent());
        CoreMessageBridge.getInstance().setCoreAndroidMessageListener(game);
        // The three-argument form names the game object itself, so it is recorded as
        // AndroidMessage Boss Spawned 1.
        PendingEventManager.addEventsForUnity("Boss", "Spawned", "1");
        List<String> seenWhenReady = new ArrayList<>();
        activity.addSolrolorSdkReadyListener(new SolrolorSdkReadyListener() {
            @Override
            public void OnSolrolorSdkReadyChanged(boolean isReady) {
                // Reads game.received at the moment of the call, so the assertion shows the queue
                // was flushed before listeners were told.
                seenWhenReady.add(isReady + " after " + game.received);
            }
        });

        CyderoUnityActivity.setUnityReady();
        // A second ready call must not notify again; the expected list has a single entry.
        CyderoUnityActivity.setUnityReady();
        assertEquals(Collections.singletonList("true after [AndroidMessage Boss Spawned 1]"), seenWhenReady);
    }

    @Test
    public void messagesWaitForTheGamesReceiverAndSurviveAFailingOne() {
        CoreMessageBridge bridge = CoreMessageBridge.getInstance();
        // Called on a fresh bridge that has no receiver; the two messages sent next must still
        // wait until one is set.
        bridge.sendPendingMessages();
        bridge.androidMessage("A", "fail", "");
        bridge.onPermissionGranted("android.permission.CAMERA");
        // This receiver throws on AndroidMessage and passes permissions to game. Only the
        // permission appears, so the failing first message did not stop the second.
        bridge.setCoreAndroidMessageListener(new Recorder() {
            @Override
            public void AndroidMessage(String gameObject, String method, String data) {
                throw new IllegalStateException("game error");
            }

            @Override
            public void OnPermissionGranted(String permission) {
                game.OnPermissionGranted(permission);
            }
        });
        assertEquals(Collections.singletonList("OnPermissionGranted android.permission.CAMERA"), game.received);
    }

    @Test
    public void messagesFromSeveralThreadsAllArriveInTheirOrder() throws Exception {
        CoreMessageBridge bridge = CoreMessageBridge.getInstance();
        bridge.setCoreAndroidMessageListener(game);
        List<Thread> threads = new ArrayList<>();
        // Four senders of 500 messages each give the 2000 checked below.
        for (int t = 0; t < 4; t++) {
            final String sender = "T" + t;
            threads.add(new Thread(() -> {
                for (int i = 0; i < 500; i++) {
                    bridge.androidMessage(sender, "n", Integer.toString(i));
                    // Only T0 calls this, once, after its 251st message, so some messages are sent
                    // before the flush and the rest after it.
                    if (i == 250 && sender.equals("T0")) {
                        bridge.sendPendingMessages();
                    }
                }
            }));
        }
        for (Thread thread : threads) thread.start();
        for (Thread thread : threads) thread.join();

        assertEquals(2000, game.received.size());
        // Senders may interleave, but each sender's own entries must read n 0, n 1, … n 499 in
        // sequence.
        for (int t = 0; t < 4; t++) {
            int next = 0;
            for (String message : game.received) {
                if (message.startsWith("AndroidMessage T" + t + " ")) {
                    assertEquals("AndroidMessage T" + t + " n " + next++, message);
                }
            }
        }
    }

    @Test
    public void theEmulatorCheckResultReachesTheGame() throws Exception {
        // Build.FINGERPRINT is set for this test; with it the check is expected to report true.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        start(new Intent());
        CoreMessageBridge.getInstance().setCoreAndroidMessageListener(game);
        CyderoUnityActivity.setUnityReady();

        EmulatorDetectorRunner.checkEmulatorInBackground();
        // The check runs in the background, so this polls every 50 ms for up to 5 s and stops as
        // soon as something arrives.
        for (int i = 0; i < 100 && game.received.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("OnEmulatorCheckNative true"), game.received);
    }

    @Test
    public void unitySupportSendsMessagesToThePlayer() {
        UnitySupport.invokeSendMessage("CyderoPlatform", "OnAdLoaded", "banner");
        // The send is seen in the log under UnityPlayer.TAG, where it appears as
        // GameObject.Method(data).
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .anyMatch(log -> log.msg.equals("CyderoPlatform.OnAdLoaded(banner)")));
    }

    @Test
    public void aNestedBundleKeepsItsKeyInAPersistableBundle() {
        PersistableBundle nested = new PersistableBundle();
        nested.putInt("level", 3);
        Bundle bundle = new Bundle();
        bundle.putParcelable("progress", nested);
        // The PersistableBundle is stored as a Parcelable in a Bundle and must come back under the
        // same key "progress", where "level" still reads 3.
        assertEquals(3, BundleUtils.toPersistableBundle(bundle).getPersistableBundle("progress").getInt("level"));
    }
}
