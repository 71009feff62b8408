/*
 * Callbacks for interstitial events: failures carry a JSON string, dismissal and click carry
 * nothing, and the other events carry the placement id.
 */
package com.cydero.ads.listeners;

public interface IInterstitialEventsListener {
    void OnInterstitialLoaded(String placementId);

    void OnInterstitialLoadFailed(String json);

    void OnInterstitialShown(String placementId);

    void OnInterstitialShowFailed(String json);

    void OnInterstitialDismissed();

    void OnInterstitialClicked();

    void OnInterstitialImpression(String placementId);
}
