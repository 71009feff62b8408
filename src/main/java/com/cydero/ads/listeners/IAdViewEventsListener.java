/*
 * Callbacks for ad view events: load and show failures carry a JSON string, the click carries
 * nothing, and the other events carry the placement id.
 */
package com.cydero.ads.listeners;

public interface IAdViewEventsListener {
    void OnAdViewLoaded(String placementId);

    void OnAdViewLoadFailed(String json);

    void OnAdViewWillShow(String placementId);

    void OnAdViewShown(String placementId);

    void OnAdViewShowFailed(String json);

    void OnAdViewClicked();

    void OnAdViewImpression(String placementId);
}
