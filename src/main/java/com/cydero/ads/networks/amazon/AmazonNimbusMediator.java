/*
 * Static entry point for Amazon ads under Nimbus. Init and consent forward to the shared
 * AmazonMediator, and the listener setters go to the Nimbus interstitial and rewarded mediators.
 * convertApsParamsToNimbusFormat reshapes a flat string map into nested lists.
 */
package com.cydero.ads.networks.amazon;

import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.amazon.interstitial.AmazonNimbusInterstitialMediator;
import com.cydero.ads.networks.amazon.rewarded.AmazonNimbusRewardedMediator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonNimbusMediator {

    public static void init(String appId, boolean isTestEnabled) {
        AmazonMediator.init(appId, isTestEnabled);
    }

    public static void setDataSharingConsentStatus(String dataSharingConsentStatus) {
        AmazonMediator.setDataSharingConsentStatus(dataSharingConsentStatus);
    }

    /**
     * Wraps each value in a one-element list and the whole map in a one-element list, so {a=1,
     * b=2} becomes [{a=[1], b=[2]}] and an empty input gives [{}]. The returned outer list and the
     * inner value lists are immutable singletons.
     */
    public static List<Map<String, List<String>>> convertApsParamsToNimbusFormat(Map<String, String> apsParams) {
        Map<String, List<String>> map = new HashMap<>();

        for (Map.Entry<String, String> entry : apsParams.entrySet()) {
            map.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }

        return Collections.singletonList(map);
    }

    public static void setRewardedEventsListener(IRewardedEventsListener rewardedEventsListener) {
        AmazonNimbusRewardedMediator.setRewardedEventsListener(rewardedEventsListener);
    }

    public static void setInterstitialEventsListener(IInterstitialEventsListener listener) {
        AmazonNimbusInterstitialMediator.setInterstitialEventsListener(listener);
    }
}
