/*
 * Callbacks for rewarded ad events, including the reward grant: failures carry a JSON string,
 * dismissal and click carry nothing, the rest carry the placement id.
 */
package com.cydero.ads.listeners;

public interface IRewardedEventsListener {
    void OnRewardedLoaded(String placementId);

    void OnRewardedLoadFailed(String json);

    void OnRewardedShown(String placementId);

    void OnRewardedShowFailed(String json);

    void OnRewardedDismissed();

    void OnUserRewarded(String placementId);

    void OnRewardedClicked();

    void OnRewardedImpression(String placementId);
}
