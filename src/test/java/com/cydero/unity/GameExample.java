package com.cydero.unity;

import android.content.Intent;
import android.net.Uri;

import androidx.startup.InitializationProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): Robolectric, the host, creates the app from the manifest; this class does
 * the game's part. It hands a receiver to CoreMessageBridge, opens the launcher activity with a
 * deep link, calls a few bridges, tells the native side the game is ready and prints each message
 * that reaches the game, in order. Not a test: it is run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    static class PrintingReceiver implements ICoreAndroidMessage {
        public void AndroidMessage(String gameObject, String method, String data) { print("AndroidMessage", gameObject, method, data); }
        public void AndroidTrimMessage(int trimLevel) { print("AndroidTrimMessage", trimLevel); }
        public void OnPermissionGranted(String permission) { print("OnPermissionGranted", permission); }
        public void OnPermissionDenied(String permission) { print("OnPermissionDenied", permission); }
        public void OnPermissionDeniedShowRationale(String permission) { print("OnPermissionDeniedShowRationale", permission); }
        public void OnEmulatorCheckNative(Boolean isEmulator) { print("OnEmulatorCheckNative", isEmulator); }
        public void HandleNativeOpenUrl(String url) { print("HandleNativeOpenUrl", url); }

        private static void print(String method, Object... args) {
            System.out.println("game <- " + method + " " + java.util.Arrays.toString(args));
        }
    }

    @Test
    public void run() throws InterruptedException {
        // Android runs the manifest's startup provider when the process starts; Robolectric leaves it to the caller.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cydero.unity.androidx-startup");
        CoreMessageBridge.getInstance().setCoreAndroidMessageListener(new PrintingReceiver());

        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("cydero://game/open?level=3"));
        Robolectric.buildActivity(CyderoUnityActivity.class, deepLink).setup();
        System.out.println("native -> network type " + CyderoUnityActivity.getCurrentNetworkType());
        EmulatorDetectorRunner.checkEmulatorInBackground();
        Thread.sleep(500);

        CyderoUnityActivity.setUnityReady();
        PendingEventManager.addEventsForUnity("SessionStarted", "{}");
        UnitySupport.invokeSendMessage("CyderoPlatform", "OnNativeReady", "true");

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("player log: " + item.msg);
        }
    }
}
