/*
 * Callbacks for offerwall events: failures carry a JSON string, dismissal and click carry nothing,
 * and the other events carry the placement id.
 */
package com.cydero.ads.listeners;

public interface IOfferWallEventsListener {
    void OnOfferWallLoaded(String placementId);

    void OnOfferWallLoadFailed(String json);

    void OnOfferWallShown(String placementId);

    void OnOfferWallShowFailed(String json);

    void OnOfferWallDismissed();

    void OnOfferWallClicked();

    void OnOfferWallImpression(String placementId);
}
