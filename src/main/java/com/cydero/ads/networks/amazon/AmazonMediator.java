/*
 * Holds process-wide Amazon ad state: a flag set by init, which registers the SDK on the Unity
 * activity's UI thread, and a stored privacy string. requestAd refuses to run until init has been
 * called. Otherwise it builds a DTBAdRequest for one size and one network and adds the privacy
 * string when one is set. The privacy string affects only requests made after it is stored.
 */
package com.cydero.ads.networks.amazon;

import android.app.Activity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.unity3d.player.UnityPlayer;

/**
 * Shared Amazon setup and ad requests used by the Max and Nimbus mediators.
 */
public class AmazonMediator {

    private static boolean initialized;

    private static final String CONTENT_URL_KEY = "ContentURL";

    private static final String US_PRIVACY_KEY = "us_privacy";
    private static final String CYDERO_URL = "https://publisher.example/";

    private static String dataSharingConsentStatus;

    /**
     * Registers Amazon once, on the Unity activity's UI thread; later calls are ignored.
     */
    public static void init(final String appId, final boolean isTestEnabled) {
        if (!initialized) {
            // Set on the calling thread before the registration runnable is queued, so a second
            // init returns at once even if the first registration has not run yet.
            initialized = true;

            Activity unityActivity = UnityPlayer.currentActivity;

            unityActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        AdRegistration.getInstance(appId, unityActivity);
                        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
                        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
                        AdRegistration.enableLogging(isTestEnabled);
                        AdRegistration.enableTesting(isTestEnabled);

                        AdRegistration.addCustomAttribute(CONTENT_URL_KEY, CYDERO_URL);

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public static void requestAd(DTBAdSize adSize, DTBAdCallback callback, String dtbAdNetworkName) {
        if (!initialized) {
            // The failure is reported through the callback rather than thrown, so callers handle
            // it on the same path as a failed load.
            callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "Amazon Not Initialized"));
            return;
        }

        // valueOf throws IllegalArgumentException when the name matches no DTBAdNetwork constant,
        // and in that case the callback is never called.
        DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.valueOf(dtbAdNetworkName));
        DTBAdRequest loader = new DTBAdRequest(adNetworkInfo);
        // Null means setDataSharingConsentStatus has not been called or was given null, and then
        // no us_privacy target is sent.
        if (dataSharingConsentStatus != null) {
            loader.putCustomTarget(US_PRIVACY_KEY, dataSharingConsentStatus);
        }
        loader.setSizes(adSize);
        loader.loadAd(callback);
    }

    /**
     * Stored and sent as the us_privacy custom target on later ad requests.
     */
    public static void setDataSharingConsentStatus(String dataSharingConsentStatus) {
        AmazonMediator.dataSharingConsentStatus = dataSharingConsentStatus;
    }
}
