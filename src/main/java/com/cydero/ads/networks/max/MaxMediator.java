/*
 * Sets up the AppLovin MAX SDK for the Unity activity and acts as the static entry point for
 * privacy settings, ad and error JSON, and listener wiring. init runs on the UI thread, builds the
 * SDK configuration from JSON ad units and keyword segments, and initializes the SDK. The
 * completion callback saves the country code, notifies the mediator listener, and then applies a
 * default consent revoke. Listeners for rewarded, interstitial and banner ads are passed on to
 * their format-specific mediators. Set the mediator listener before calling init, or the init
 * result is not reported.
 */
package com.cydero.ads.networks.max;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxSegment;
import com.applovin.mediation.MaxSegmentCollection;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.max.banner.BannerMaxMediator;
import com.cydero.ads.networks.max.interstitial.InterstitialMaxMediator;
import com.cydero.ads.networks.max.rewardedvideo.RewardedVideoMaxMediator;
import com.cydero.ads.utils.GdprConsentStatus;
import com.cydero.ads.utils.JsonUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaxMediator {

    private static final String LOG_TAG = "CYDERO-MaxMediator";
    /**
     * Holds the empty string until the SDK initialization callback stores the country code
     * reported by the SDK configuration.
     */
    private static String country = "";

    /**
     * Receives init success or failure; when it is null, both outcomes are silently ignored.
     */
    private static IMediatorEventsListener maxEventsListener;

    /**
     * sdkKey and the JSON strings are read on the UI thread after this method returns, so the
     * caller sees no exception from this method itself.
     */
    public static void init(String userInfo, boolean initSdkInDebugMode, String jsonAdUnit, String jsonKeywords, String sdkKey) {
        final Activity unityActivity = UnityPlayer.currentActivity;
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, unityActivity)
                            .setMediationProvider("max")
                            .setAdUnitIds(JsonUtils.toListString(jsonAdUnit))
                            .setSegmentCollection(buildMaxSegmentCollection(jsonKeywords))
                            .build();

                    // Verbose logging and the user id are set before initialize, so they are in
                    // place when the SDK starts.
                    AppLovinSdk.getInstance(unityActivity).getSettings().setVerboseLogging(initSdkInDebugMode);
                    setUserInfo(userInfo);

                    // On success, the callback stores the country, notifies the listener, and only
                    // then applies the default consent, so the listener runs before consent
                    // defaults are set.
                    AppLovinSdk.getInstance(unityActivity).initialize(initConfig, (AppLovinSdkConfiguration config) -> {
                        // AppLovin SDK is initialized
                        country = config.getCountryCode();
                        if (maxEventsListener != null) {
                            maxEventsListener.OnInitializationSucceeded();
                        }

                        defaultRevokeGdprConsent();
                    });

                } catch (Exception e) {
                    // Only exceptions thrown while building the configuration or starting
                    // initialization reach here, and the failure is reported with an empty
                    // message.
                    if (maxEventsListener != null) {
                        maxEventsListener.OnInitializationFailure("");
                    }
                }
            }
        });
    }

    // jsonKeywords format: ["1:17,18,21,22"]
    public static MaxSegmentCollection buildMaxSegmentCollection(String jsonKeywords) {

        // Each entry has the form "id:v1,v2,…". For example, "1:17,18,21,22" becomes segment 1
        // with the values [17, 18, 21, 22].
        List<String> keywords = JsonUtils.toListString(jsonKeywords);
        MaxSegmentCollection.Builder keywordsSegmentCollectionBuilder = MaxSegmentCollection.builder();

        // One bad entry ends the whole loop, but segments added before it stay in the builder. A
        // partial collection is returned rather than an error.
        try {
            for (String segment : keywords) {

                // An entry with no colon throws on index 1.
                String[] splitByColon = segment.split(":");
                int segmentId = Integer.parseInt(splitByColon[0]);

                String[] segmentValues = splitByColon[1].split(",");

                List<String> segmentValuesList = Arrays.asList(segmentValues);
                List<Integer> segmentValuesIntegerList = new ArrayList<>();
                for (String valueStr : segmentValuesList) {
                    // Values are parsed one by one, so a non-numeric value such as "1:17,x" throws
                    // and skips the rest of the list.
                    segmentValuesIntegerList.add(Integer.parseInt(valueStr));
                }

                keywordsSegmentCollectionBuilder.addSegment(new MaxSegment(segmentId, segmentValuesIntegerList));
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "[CYDERO-ADS] Caught exception parsing AdsDemand jsonKeywords: " + jsonKeywords + " >>> " + e);
        }

        // Always returns a collection; it is empty when the JSON has no entries or the first entry
        // fails to parse.
        return keywordsSegmentCollectionBuilder.build();
    }

    public static void setUserInfo(String userInfo) {
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).getSettings().setUserIdentifier(userInfo);
    }

    /**
     * Changes nothing unless the SDK configuration exists, reports that the consent dialog
     * applies, and has no consent stored yet. An earlier grant or revoke is never overwritten
     * here.
     */
    public static void defaultRevokeGdprConsent() {

        final Activity unityActivity = UnityPlayer.currentActivity;
        final AppLovinSdkConfiguration configuration = AppLovinSdk
                .getInstance(unityActivity).getConfiguration();

        // Check whether we need to ask the user for consent in the first place.
        final boolean shouldAskForConsent = configuration != null
                && AppLovinSdkConfiguration.ConsentDialogState.APPLIES.equals(configuration.getConsentDialogState());

        if (shouldAskForConsent) {
            // If consent isn't already set, we will set consent to false by default.
            // This is a safe default to prevent processing of data in GDPR regions
            // whenever we expect to show privacy message.
            if (!AppLovinPrivacySettings.isUserConsentSet(unityActivity)) {
                AppLovinPrivacySettings.setHasUserConsent(false, unityActivity);
            }
        }
    }

    public static void showMaxMediationDebugger() {
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).showMediationDebugger();
    }

    /**
     * grantGdprConsent and revokeGdprConsent are shorthands for setGdprConsent(true) and
     * setGdprConsent(false).
     */
    public static void grantGdprConsent() {
        setGdprConsent(true);
    }

    public static void revokeGdprConsent() {
        setGdprConsent(false);
    }

    /**
     * Returns the empty string if called before the SDK initialization callback has run.
     */
    public static String getCountry() {
        return country;
    }

    public static void setGdprConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, UnityPlayer.currentActivity);
    }

    /**
     * The checks run in order: no configuration or an unknown dialog state gives UNKNOWN, and a
     * dialog state of DOES_NOT_APPLY gives DOES_NOT_APPLY. Otherwise, UNKNOWN is returned if no
     * consent is stored, and YES or NO if it is. The enum name is returned as a string.
     */
    public static String getGdprConsentStatus() {

        final Activity unityActivity = UnityPlayer.currentActivity;
        final AppLovinSdkConfiguration configuration = AppLovinSdk
                .getInstance(unityActivity).getConfiguration();

        if ((configuration == null) || AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN.equals(configuration.getConsentDialogState())) {
            return GdprConsentStatus.UNKNOWN.name();
        }
        if (AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY.equals(configuration.getConsentDialogState())) {
            return GdprConsentStatus.DOES_NOT_APPLY.name();
        }
        if (!AppLovinPrivacySettings.isUserConsentSet(unityActivity)) {
            return GdprConsentStatus.UNKNOWN.name();
        }
        if (AppLovinPrivacySettings.hasUserConsent(unityActivity)) {
            return GdprConsentStatus.YES.name();
        } else {
            return GdprConsentStatus.NO.name();
        }
    }

    public static void setDataSharingConsentStatus(boolean isOptInConsent) {
        // The flag is inverted: opting in clears do-not-sell, and opting out (false) sets
        // do-not-sell to true.
        AppLovinPrivacySettings.setDoNotSell(!isOptInConsent, UnityPlayer.currentActivity);
    }

    /**
     * Builds a flat JSON object of strings from the loaded ad. Revenue is turned into text with
     * String.valueOf, so a revenue of 0.0015 appears as "0.0015".
     */
    public static String generateMaxAdJSonString(MaxAd maxAd) {
        Map mapAdInfo = new HashMap();
        mapAdInfo.put("creative_id", maxAd.getCreativeId());
        mapAdInfo.put("ad_unit_id", maxAd.getAdUnitId());
        mapAdInfo.put("ad_format", maxAd.getFormat().getDisplayName());
        mapAdInfo.put("impression_revenue", String.valueOf(maxAd.getRevenue()));
        mapAdInfo.put("impression_precision", maxAd.getRevenuePrecision());
        mapAdInfo.put("network_name", maxAd.getNetworkName());
        mapAdInfo.put("network_placement_id", maxAd.getNetworkPlacement());

        return JsonUtils.toJsonString(mapAdInfo);
    }

    /**
     * reason holds the name of a generic failure reason, and reason_detail joins the raw code and
     * message, for example "204 - <message>".
     */
    public static String generateMaxErrorJsonString(String maxAdUnitId, MaxError maxError) {
        Map mapAdInfo = new HashMap();
        mapAdInfo.put("ad_unit_id", maxAdUnitId);
        mapAdInfo.put("reason", getFailureReason(maxError).name());
        mapAdInfo.put("reason_detail", maxError.getCode() + " - " + maxError.getMessage());

        return JsonUtils.toJsonString(mapAdInfo);
    }

    /**
     * Codes 204, -1001, -1000 and -1009 are the only ones singled out here. Every other code,
     * including unlisted negative codes, falls through to UNSPECIFIED.
     */
    private static AdFailureReason getFailureReason(MaxError maxError) {

        // Maps MAX error codes to the generic failure reasons
        switch (maxError.getCode()) {
            case 204:
                return AdFailureReason.NO_FILL;

            case -1001:
            case -1000:
            case -1009:
                return AdFailureReason.NETWORK_ERROR;
        }

        return AdFailureReason.UNSPECIFIED;
    }

    public static void setMediatorEventsListener(IMediatorEventsListener eventsListener) {
        maxEventsListener = eventsListener;
    }

    /**
     * The rewarded, interstitial and banner setters only forward to their format mediators, and
     * this class keeps no copy of those listeners.
     */
    public static void setRewardedEventsListener(IRewardedEventsListener maxRewardedEventsListener) {
        RewardedVideoMaxMediator.setRewardedEventsListener(maxRewardedEventsListener);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener maxInterstitialEventsListener) {
        InterstitialMaxMediator.setInterstitialEventsListener(maxInterstitialEventsListener);
    }

    public static void setBannerEventsListener(IAdViewEventsListener maxBannerEventsListener) {
        BannerMaxMediator.setBannerEventsListener(maxBannerEventsListener);
    }
}
