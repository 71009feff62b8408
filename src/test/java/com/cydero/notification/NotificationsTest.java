/*
 * Before each test, a listener on the CoreMessageBridge singleton records each message to the game
 * as "object method data", plus each permission answer, and POST_NOTIFICATIONS is granted. Local
 * notifications are scheduled through NotificationUnityProxy, and their alarm broadcast is
 * replayed by hand. Pushes are passed straight to FirebaseMessagingServiceProxy.onMessageReceived.
 * Whether an activity has been launched decides how a push is handled: without one the game is
 * told and a notification shows; with one the game is only told. Tests read shown notifications,
 * channels, alarms and cached images back through Robolectric shadows.
 */
package com.cydero.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.cydero.notification.channels.NotificationChannelsUtils;
import com.cydero.notification.push.FirebaseMessagingServiceProxy;
import com.cydero.notification.unity.NotificationUnityProxy;
import com.cydero.unity.CoreMessageBridge;
import com.cydero.unity.CyderoUnityActivity;
import com.cydero.unity.PermissionManager;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Local and push notifications, and the notification permission, as the game and Android start them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Wrapped with synchronizedList, so appends from other threads and the test's reads are
     * serialised.
     */
    private final List<String> game = Collections.synchronizedList(new ArrayList<>());
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<CyderoUnityActivity> controller;

    @Before
    public void gameIsReady() {
        CoreMessageBridge bridge = CoreMessageBridge.getInstance();
        bridge.sendPendingMessages();
        bridge.setCoreAndroidMessageListener(new com.cydero.unity.ICoreAndroidMessage() {
            public void AndroidMessage(String gameObject, String method, String data) { game.add(gameObject + " " + method + " " + data); }
            public void AndroidTrimMessage(int trimLevel) {}
            public void OnPermissionGranted(String permission) { game.add("OnPermissionGranted " + permission); }
            public void OnPermissionDenied(String permission) { game.add("OnPermissionDenied " + permission); }
            public void OnPermissionDeniedShowRationale(String permission) {}
            public void OnEmulatorCheckNative(Boolean isEmulator) {}
            public void HandleNativeOpenUrl(String url) {}
        });
        // Granted up front so notifications can be posted; the permission test denies it again.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void close() {
        // The controller stays null in tests that never launch an activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Launching both records the controller for teardown and puts the app in the foreground for
     * push handling.
     */
    private CyderoUnityActivity launch() {
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage push(Map<String, String> data) {
        return new RemoteMessage.Builder("game@fcm.googleapis.com").setData(data).build();
    }

    /**
     * Pairs the arguments in order, so ("a", "1", "b", "2") gives {a=1, b=2}; an odd count makes
     * the last key's value index go out of bounds and throw.
     */
    private static Map<String, String> payload(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    @Test
    public void aLocalNotificationFiresTellsTheGameAndShows() throws Exception {
        launch();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Taken before scheduling: 60 seconds must put the trigger near now + 60,000 ms, within
        // 5,000 ms.
        long now = System.currentTimeMillis();
        NotificationUnityProxy.scheduleLocalNotification("Chest", "Your chest is open", 60, "cydero_rewards",
                new String[] {"chest"}, new String[] {"gold"});
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60_000) < 5_000);

        // Robolectric does not fire alarms, so the alarm's saved intent is broadcast by hand.
        context.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        idle();
        String told = game.get(0);
        assertTrue(told.startsWith("NotificationNativeBridge HandleNativeLocalNotificationReceived "));
        // The data JSON starts at the first '{' in the recorded message.
        JSONObject data = new JSONObject(told.substring(told.indexOf('{')));
        // The key and value arrays pair up by index: "chest" maps to "gold".
        assertEquals("gold", data.getString("chest"));
        assertEquals("local", data.getString("notification_type"));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Chest", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your chest is open", shadowOf(shown).getContentText().toString());
        assertEquals("cydero_rewards", shown.getChannelId());
        assertEquals(com.cydero.sdk.android.resources.R.drawable.notifications_icon, shown.getSmallIcon().getResId());

        NotificationUnityProxy.clearDeliveredNotifications();
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // A blank title falls back to the app's name.
        NotificationUnityProxy.scheduleLocalNotification(" ", "Come back", 600, "", null, null);
        Intent blank = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Read from the alarm's saved intent, so the title is checked without firing the alarm.
        assertEquals("Cydero Game", blank.getStringExtra("Title"));
        NotificationUnityProxy.clearLocalNotifications();
        // Clearing local notifications also cancels their scheduled alarms.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aPushTellsTheGameAndShowsInTheBackground() throws Exception {
        // No activity has been launched, so this push arrives with the app in the background.
        FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
        // Title and text come from the JSON in "Message", and uriDeepLink becomes the data of the
        // content intent.
        service.onMessageReceived(push(payload("Message", "{\"Title\":\"Bonus\",\"Text\":\"Spin now\"}",
                "channelId", "cydero_rewards", "uriDeepLink", "game://wheel")));
        String told = game.get(0);
        assertTrue(told.startsWith("NotificationNativeBridge HandleNativeRemoteNotificationReceived "));
        assertEquals("remote", new JSONObject(told.substring(told.indexOf('{'))).getString("notification_type"));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Bonus", shadowOf(shown).getContentTitle().toString());
        assertEquals("Spin now", shadowOf(shown).getContentText().toString());
        assertEquals("cydero_rewards", shown.getChannelId());
        assertEquals("game://wheel", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

        // In the foreground the game is told, and nothing shows.
        launch();
        // This payload uses the plain title and body keys; the game hears of it (two entries), but
        // the notification count stays at one.
        service.onMessageReceived(push(payload("title", "Later", "body", "Not now")));
        assertEquals(2, game.size());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        // An empty payload is not for the game.
        service.onMessageReceived(push(new HashMap<>()));
        assertEquals(2, game.size());
    }

    @Test
    public void aPushWithNoTitleTakesTheAppLabelEvenALiteralOne() {
        ApplicationInfo app = context.getApplicationInfo();
        int labelRes = app.labelRes;
        // With no label resource, the app label is the literal label; both fields are restored at
        // once so later tests see the original label.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Cydero";
        FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
        service.onMessageReceived(push(payload("Message", "{\"Text\":\"Untitled\"}")));
        app.labelRes = labelRes;
        app.nonLocalizedLabel = null;
        assertEquals("Cydero", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void aDisabledChannelStopsTheMessageAndAnUnknownOneFallsBackToTheDefault() {
        FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
        // An unknown channel id makes the notification go to "cydero_remote", a channel that then
        // exists with the name "Game notifications".
        service.onMessageReceived(push(payload("title", "Hi", "body", "There", "channelId", "no_such_channel")));
        assertEquals("cydero_remote", shadowOf(notifications()).getAllNotifications().get(0).getChannelId());
        assertEquals("Game notifications", notifications().getNotificationChannel("cydero_remote").getName().toString());
        // No channel is not a turned-off one.
        assertTrue(NotificationChannelsUtils.isChannelEnabled(NotificationManagerCompat.from(context), "no_such_channel"));

        // With this channel turned off, the next push neither reaches the game nor shows, so both
        // counts stay at one from the first push.
        notifications().getNotificationChannel("cydero_rewards").setImportance(NotificationManager.IMPORTANCE_NONE);
        service.onMessageReceived(push(payload("title", "Hi", "body", "There", "channelId", "cydero_rewards")));
        assertEquals(1, game.size());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void aRichPushShowsItsLayoutsWithTheServedImages() throws Exception {
        // One 64 by 64 solid PNG is served for every requested path.
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free local port; each handler call records the path it was asked for.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> served = Collections.synchronizedList(new ArrayList<>());
        server.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png.toByteArray());
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String rich = new JSONObject().put("BackgroundUrl", base + "/background.png").put("TextColor", "#FFEE00")
                    .put("BackgroundColor", "#202040").toString();
            FirebaseMessagingServiceProxy service = Robolectric.setupService(FirebaseMessagingServiceProxy.class);
            service.onMessageReceived(push(payload("title", "Tournament", "body", "Starts now", "RichPush", rich,
                    "LargeIconUrl", base + "/icon.png", "BigPictureUrl", base + "/picture.png")));
        } finally {
            // The server is stopped only after onMessageReceived has returned, yet the checks
            // below find all three images fetched and cached.
            server.stop(0);
        }
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        // A rich push gets the custom collapsed and expanded layouts.
        assertEquals(com.cydero.sdk.notification.R.layout.rich_notification_collapsed, shown.contentView.getLayoutId());
        assertEquals(com.cydero.sdk.notification.R.layout.rich_notification_expanded, shown.bigContentView.getLayoutId());
        assertTrue(served.containsAll(java.util.Arrays.asList("/background.png", "/icon.png", "/picture.png")));
        File[] cached = new File(context.getCacheDir(), "solrolor_notification_cache").listFiles();
        assertNotNull(cached);
        // One cached file for each of the three image URLs.
        assertEquals(3, cached.length);
    }

    @Test
    public void theNotificationPermissionAnswerReachesTheGame() {
        CyderoUnityActivity activity = launch();
        // Denied first, so tryToApproveNotifications has to ask for it.
        shadowOf((android.app.Application) context).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationUnityProxy.tryToApproveNotifications();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // The answer is given to the PermissionManagerFragment on the activity; get() throws if
        // there is none.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PermissionManager.PermissionManagerFragment).findFirst().get();
        // Result code 0 is PackageManager.PERMISSION_GRANTED, so this acts as the user granting
        // the permission.
        fragment.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {0});
        // Only the grant reaches the game, and no other message is recorded.
        assertEquals(Collections.singletonList("OnPermissionGranted " + Manifest.permission.POST_NOTIFICATIONS), game);
    }
}
