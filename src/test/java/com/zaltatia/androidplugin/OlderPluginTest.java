/*
 * Robolectric tests of the older plugin's calls, made from a CyderoUnityActivity. They cover
 * messages to the game, dialogs, preferences kept in two places, system info, login, the web view,
 * the date picker, the browser list and the install referrer. Before each test the static GsnData
 * instance is cleared and a new activity is set up; after each test the activity is destroyed.
 * Messages to the game are read back from the UnityPlayer log tag as GameObject.Method(data)
 * strings, and main-thread work is drained with idle(). The external preference file is a hidden
 * JSON file in the public Pictures directory, and it is read before the app's own
 * GsnSharedPreferences.
 */
package com.zaltatia.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.cydero.unity.CyderoUnityActivity;
import com.gigya.socialize.android.GSAPI;
import com.unity3d.player.UnityPlayer;
import com.zaltatia.android.hotjava.BrowserPackages;
import com.zaltatia.android.tripeaksdatepicker2.TPDatePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

/** The older plugin's calls, as the game makes them from its activity. */
@RunWith(RobolectricTestRunner.class)
public class OlderPluginTest {
    private ActivityController<CyderoUnityActivity> controller;
    private CyderoUnityActivity activity;

    @Before
    public void launch() throws Exception {
        // GsnData keeps the first context it is given; each test has an app of its own.
        Field instance = GsnData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static cleared, the next GsnData.getInstance takes this test's activity.
        instance.set(null, null);
        controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> messagesToTheGame() {
        // Returns only the message text of each UnityPlayer log entry, in logging order.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static File externalPreferences() {
        // The hidden JSON file that ExternalSharedPreferences writes; the tests read, delete and
        // corrupt it directly.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".GsnSharedPreferences");
    }

    @Test
    public void unityHelpersDoWhatTheGameAsks() throws Exception {
        UnityHelpers.sendMessage("Lobby", "OnNative", "hi");
        // A message to the game is logged as GameObject.Method(data).
        assertTrue(messagesToTheGame().contains("Lobby.OnNative(hi)"));

        UnityHelpers.showAlert(activity, "Title", "Text", "OK");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Text", shadowOf(alert).getMessage().toString());
        UnityHelpers.startProgress(activity, "Loading", 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        UnityHelpers.stopProgress(activity);
        // stopProgress must dismiss the progress dialog that startProgress showed.
        assertFalse(progress.isShowing());

        // Only bounds and relations are checked, since sizes and memory depend on the host.
        assertTrue(UnityHelpers.getFreeDiskspace(activity.getFilesDir().getPath()) >= 0);
        assertTrue(UnityHelpers.getRealMemoryUsed() >= UnityHelpers.getRealFreeMemory());

        // On a fresh app, guest mode starts enabled.
        assertTrue(UnityHelpers.getGuestModeEnabled(activity));
        UnityHelpers.setGuestModeEnabled(activity, false);
        assertFalse(UnityHelpers.getGuestModeEnabled(activity));
        UnityHelpers.setUpgradeBonus3xAwarded(activity, true);
        assertTrue(UnityHelpers.getUpgradeBonus3xAwarded(activity));
        UnityHelpers.setGuestModeSeed(activity, "5EED");
        assertEquals("5EED", UnityHelpers.getGuestModeSeed(activity));
        // Each value stands in both the local and the external preference file.
        assertEquals("5EED", activity.getSharedPreferences("GsnSharedPreferences", Context.MODE_PRIVATE).getString("guest.mode.seed", null));
        // The external file is JSON. Disabling guest mode is stored there as guest.mode.disabled =
        // true, the inverse of the getter.
        JSONObject external = new JSONObject(new String(java.nio.file.Files.readAllBytes(externalPreferences().toPath())));
        assertEquals("5EED", external.getString("guest.mode.seed"));
        assertTrue(external.getBoolean("guest.mode.disabled"));

        UnityHelpers.launchWebView(activity, "https://news.test/");
        Intent web = shadowOf(activity).getNextStartedActivity();
        // launchWebView starts GsnWebViewActivity and passes the URL in EXTRA_MESSAGE.
        assertEquals(GsnWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.test/", web.getStringExtra(UnityHelpers.EXTRA_MESSAGE));

        assertTrue(new UnityHelpers().isPackageExisted(activity, activity.getPackageName()));
        assertFalse(new UnityHelpers().isPackageExisted(activity, "com.not.installed"));
        // The key comes from the manifest's application meta-data.
        assertEquals("placeholder-gigya-key", UnityHelpers.readStringKey(activity, "com.zaltatia.gigya.key"));
        // A manifest with no meta-data has no key to give.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertNull(UnityHelpers.readStringKey(activity, "com.zaltatia.gigya.key"));
    }

    @Test
    public void theExternalFileWinsAndAMissingOrUnreadableOneFallsBackToTheLocal() throws Exception {
        // setGuestModeSeed writes "BOTH" to both files, and the external file is then changed to
        // "EXTERNAL", which the getter returns. With the file deleted, or holding text that is not
        // JSON, the getter falls back to the local "BOTH".
        GsnData data = GsnData.getInstance(activity);
        data.setGuestModeSeed("BOTH");
        new ExternalSharedPreferences(activity, "GsnSharedPreferences").addSharedPreference("guest.mode.seed", "EXTERNAL");
        assertEquals("EXTERNAL", data.getGuestModeSeed());

        assertTrue(externalPreferences().delete());
        assertEquals("BOTH", data.getGuestModeSeed());
        try (FileWriter writer = new FileWriter(externalPreferences())) {
            writer.write("not json");
        }
        assertEquals("BOTH", data.getGuestModeSeed());
        // Writing still works while the external file holds text that is not JSON.
        data.setUpgradeBonus3xAwarded(true);
        assertTrue(data.getUpgradeBonus3xAwarded());

        // The legacy marker file disables guest mode; enabling it deletes the file.
        File legacy = new File(activity.getExternalFilesDir(null), ".arrow.png");
        assertTrue(legacy.createNewFile());
        assertFalse(UnityHelpers.getGuestModeEnabled(activity));
        UnityHelpers.setGuestModeEnabled(activity, true);
        assertFalse(legacy.exists());
        assertTrue(UnityHelpers.getGuestModeEnabled(activity));
    }

    @Test
    public void systemInfoKeepsItsGuestSeed() throws Exception {
        // The system info is one JSON string; the test reads platform, package, screen, ids and a
        // nested guestMode object.
        JSONObject info = new JSONObject(SystemInfo.getSystemInfoJson(activity));
        assertEquals("android", info.getString("platform"));
        assertEquals(activity.getPackageName(), info.getString("packageName"));
        assertTrue(info.getInt("screenWidth") > 0);
        // installId and device_id are expected to carry the same value.
        assertEquals(info.getString("installId"), info.getString("device_id"));
        assertTrue(info.getJSONObject("guestMode").getBoolean("enabled"));
        String seed = info.getJSONObject("guestMode").getString("seed");
        // The seed is made of uppercase hexadecimal digits only.
        assertTrue(seed.matches("[0-9A-F]+"));

        // A second call returns the same seed and installId, so both are kept between calls.
        JSONObject again = new JSONObject(SystemInfo.getSystemInfoJson(activity));
        assertEquals(seed, again.getJSONObject("guestMode").getString("seed"));
        assertEquals(info.getString("installId"), again.getString("installId"));

        // Three values that must never increase from first to last.
        long[] memory = SystemInfo.getMemory();
        assertEquals(3, memory.length);
        assertTrue(memory[0] >= memory[1] && memory[1] >= memory[2]);

        // The 32-bit hash rotates circularly, whatever the sign bit.
        Method rotate = JenkinsHash.class.getDeclaredMethod("rotateInt", int.class, int.class);
        rotate.setAccessible(true);
        // 0x80000000 rotated by one gives 0x40000000, not the 0xC0000000 that a sign-extending
        // shift would give.
        assertEquals(0x40000000, rotate.invoke(null, 0x80000000, 1));
    }

    @Test
    public void gigyaLoginAnswersTheResponder() throws Exception {
        GigyaLogin.loginWithGmail(activity, "Login");
        idle();
        String success = messagesToTheGame().stream().filter(m -> m.startsWith("Login.OnProviderLoginResponseSuccess(")).findFirst().get();
        // Drops the "Login.OnProviderLoginResponseSuccess(" prefix and the closing ")" to leave
        // the user JSON.
        JSONObject user = new JSONObject(success.substring(success.indexOf('(') + 1, success.length() - 1));
        assertEquals("google", user.getString("loginProvider"));
        assertEquals("placeholder-gigya-key", user.getString("gigyaAPIKey"));
        assertFalse(user.getString("accessToken").isEmpty());

        // After cancelNextLogin, a cancelled answer with errorCode 200001 is expected, and the
        // call with an empty provider name is expected to fail with 400002.
        GSAPI.cancelNextLogin();
        GigyaLogin.loginWithTwitter(activity, "Login");
        GigyaLogin.gigyaLoginWithProvider(activity, "", "Login");
        idle();
        assertTrue(messagesToTheGame().stream().anyMatch(m -> m.startsWith("Login.OnProviderLoginResponseCancelled({\"errorCode\":200001")));
        assertTrue(messagesToTheGame().stream().anyMatch(m -> m.startsWith("Login.OnProviderLoginResponseFailed({\"errorCode\":400002")));

        // After a logout, a new login still succeeds, this time reporting the yahoo provider.
        GigyaLogin.gigyaLogoutWithProvider(activity);
        GigyaLogin.loginWithYahoo(activity, "Login");
        idle();
        assertTrue(messagesToTheGame().stream().anyMatch(m -> m.contains("\"loginProvider\":\"yahoo\"")));
    }

    @Test
    public void webViewShowsThePageAndClosesOnItsCalls() {
        Intent intent = new Intent(activity, GsnWebViewActivity.class).putExtra(UnityHelpers.EXTRA_MESSAGE, "https://news.test/");
        // Two ways to close the page: a link to a scheme that is not web, or the JavaScript
        // callback registered as "JCB".
        for (boolean byScript : new boolean[] {false, true}) {
            ActivityController<GsnWebViewActivity> web = Robolectric.buildActivity(GsnWebViewActivity.class, intent).setup();
            ViewGroup content = web.get().findViewById(android.R.id.content);
            // The WebView is the first child of the first child of the content view.
            WebView view = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            assertEquals("https://news.test/", shadowOf(view).getLastLoadedUrl());
            if (byScript) {
                ((GsnWebViewActivity.JavascriptCallback) shadowOf(view).getJavascriptInterface("JCB")).finishActivity();
            } else {
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.test/next");
                assertEquals("https://news.test/next", shadowOf(view).getLastLoadedUrl());
                assertFalse(web.get().isFinishing());
                shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "game://");
            }
            assertTrue(web.get().isFinishing());
            web.pause().stop().destroy();
        }
    }

    @Test
    public void datePickerShowsInBoundsAndCallsBack() {
        List<String> calls = new ArrayList<>();
        TPDatePicker picker = TPDatePicker.getInstance();
        // Initial date 1985-6-15, bounds 1990-1-1 to 2010-12-31, with 1-based months in the call;
        // the DatePicker reads months from 0, so the bounds show as 0 and 11.
        picker.SpawnDatePicker(activity, (y, m, d) -> calls.add("date " + y + "-" + m + "-" + d), () -> calls.add("cancel"),
                error -> calls.add("error"), 1985, 6, 15, 1990, 1, 1, 2010, 12, 31, false);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DatePicker shown = dialog.getDatePicker();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(shown.getMinDate());
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(shown.getMaxDate());
        assertEquals(Arrays.asList(1990, 0, 1, 2010, 11, 31), Arrays.asList(min.get(Calendar.YEAR), min.get(Calendar.MONTH),
                min.get(Calendar.DAY_OF_MONTH), max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH)));
        // An initial date before the lower bound shows the bound.
        assertEquals(1990, shown.getYear());

        // In DatePicker terms month 1 is February, and the callback reports it as 2001-2-2, so
        // callback months are 1-based.
        shown.updateDate(2001, 1, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        picker.SpawnDatePicker(activity, (y, m, d) -> calls.add("date " + y + "-" + m + "-" + d), () -> calls.add("cancel"),
                error -> calls.add("error"), 2000, 1, 1, 1990, 1, 1, 2010, 12, 31, false);
        // Cancelling the dialog calls the cancel callback and no date callback.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // With a null activity, the expected calls are the error callback followed by the date
        // callback with the initial date, 2000-3-4.
        picker.SpawnDatePicker(null, (y, m, d) -> calls.add("date " + y + "-" + m + "-" + d), () -> calls.add("cancel"),
                error -> calls.add("error"), 2000, 3, 4, 1990, 1, 1, 2010, 12, 31, false);
        assertEquals(Arrays.asList("date 2001-2-2", "cancel", "error", "date 2000-3-4"), calls);
    }

    @Test
    public void browsersAndTheInstallReferrer() {
        // The browser counts once it is installed with a versionName and resolves an http VIEW
        // intent; the result reads "package:version".
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.browser.test";
        browser.versionName = "7.1";
        shadowOf(activity.getPackageManager()).installPackage(browser);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = "com.browser.test";
        resolve.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), resolve);
        assertEquals("com.browser.test:7.1", BrowserPackages.getBrowserVersions());

        // There is no referrer until the install-referrer broadcast arrives.
        assertNull(UnityHelpers.getReferrer(activity));
        // After the broadcast to this package is handled, the referrer text is stored, and
        // GsnData's getReferrerWhen returns a value.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName())
                .putExtra("referrer", "utm_source=friend");
        activity.sendBroadcast(referrer);
        idle();
        assertEquals("utm_source=friend", UnityHelpers.getReferrer(activity));
        assertNotNull(GsnData.getInstance(activity).getReferrerWhen());
    }
}
