/*
 * Gathers the Google advertising ID, the advertising_id secure setting and ANDROID_ID into a map
 * and returns it as JSON for a Unity caller. The static entry point lazily creates one shared
 * instance. That instance's first getSystemInfo call finds Unity's current activity by reflection
 * and runs each lookup against it, and a failed lookup is logged and its key left out.
 */
package com.evvatix.pubtech.identifiers;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PubTechIdentifiers {

    final LogHelper logHelper;

    Map<String, Object> systemInfo;
    Activity unityActivity;

    final static String GOOGLEADID = "googleAdId";
    final static String AMAZONADID = "amazonAdId";
    final static String ANDROIDID = "androidId";

    static PubTechIdentifiers instance = null;

    /**
     * Returns a JSON string containing all device identifiers
     */
    public static String getIdentifiersJson(boolean isDebug){
        // isDebug takes effect only on the first call, since the shared instance is created just
        // once.
        return PubTechIdentifiers.getSharedInstance(isDebug).getSystemInfo();
    }

    public synchronized static PubTechIdentifiers getSharedInstance(Boolean isDebug){
        if(instance == null)
            instance = new PubTechIdentifiers(isDebug);

        return instance;
    }

    public PubTechIdentifiers(Boolean isDebug) {
        logHelper = new LogHelper(isDebug);
    }

    public String getSystemInfo() {
        // The map is built once; if the activity lookup fails it stays empty, and every later call
        // returns {} without retrying.
        if(systemInfo == null) {
            systemInfo = new HashMap<>();
            if (acquireUnityActivity()) {
                addGoogleAdId();
                addAmazonAdId();
                addAndroidId();
            }
        }

        try {
            JSONObject jsonObject = new JSONObject(systemInfo);
            String jsonString = jsonObject.toString();
            logHelper.logDebug(jsonString);
            return jsonString;
        } catch (Exception e) {
            logHelper.logError("Could not convert systemInfo to JSON", e);
            // Any serialization failure yields an empty JSON object rather than an exception.
            return "{}";
        }
    }

    private Boolean acquireUnityActivity(){
        try {

            Field field = UnityPlayer.class.getField("currentActivity");
            // The field is static, so get takes a null receiver.
            unityActivity = (Activity) field.get(null);

            return true;

        } catch (Exception e) {
            logHelper.logError("Could not determine main unity activity", e);
            return false;
        }
    }

    private void addGoogleAdId() {
        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread; the catch
            // then leaves googleAdId out.
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(unityActivity);
            String advertId = idInfo.getId();
            systemInfo.put(GOOGLEADID, advertId);
        } catch (Exception e) {
            logHelper.logInfo("Error retrieving Advertising ID: " + e);
        }
    }

    private void addAmazonAdId()
    {
        // Fetch Amazon advertising ID.
        try {
            String advertId = Settings.Secure.getString(unityActivity.getContentResolver(), "advertising_id");
            // A missing setting reads as null, and the key is then skipped.
            if (advertId != null)
                systemInfo.put(AMAZONADID, advertId);
        }
        catch (Exception e) {
            logHelper.logInfo("Error retrieving Advertising ID" + e);
        }
    }

    private void addAndroidId() {
        // Fetch ANDROID_ID.
        try {
            String androidId = Settings.Secure.getString(unityActivity.getBaseContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId != null)
                systemInfo.put(ANDROIDID, androidId);
        } catch (Exception e) {
            logHelper.logInfo("Error retrieving ANDROID_ID: " + e);
        }
    }
}
