/*
 * Translates Tapjoy placement callbacks into offerwall events on IOfferWallEventsListener,
 * skipping each event when the listener is null. A request that succeeds without content is
 * reported as a NO_FILL load failure. A successful load is reported only when content becomes
 * ready. Request errors become failure JSON through TapjoyMediator, and purchase and reward
 * requests are ignored.
 */
package com.cydero.ads.networks.tapjoy.offerwall;

import com.cydero.ads.listeners.IOfferWallEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.tapjoy.TapjoyMediator;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

public class OfferwallAdListener implements TJPlacementListener
{
    /**
     * Fixed at construction, so a listener set later on OfferwallTapjoyMediator does not reach
     * placements that already exist.
     */
    private final IOfferWallEventsListener offerWallEventsListener;

    public OfferwallAdListener(IOfferWallEventsListener offerWallEventsListener)
    {
        this.offerWallEventsListener = offerWallEventsListener;
    }

    @Override
    public void onRequestSuccess(TJPlacement tjPlacement) {

        // When content is available nothing is sent here; the loaded event waits for
        // onContentReady.
        if(!tjPlacement.isContentAvailable()){
            String failureString = AdFailureReason.createJsonString(AdFailureReason.NO_FILL, "No content available on load success");

            if (offerWallEventsListener != null)
                offerWallEventsListener.OnOfferWallLoadFailed(failureString);
        }
    }

    @Override
    public void onRequestFailure(TJPlacement tjPlacement, TJError error) {
        // The error may be null, in which case the helper produces an empty detail.
        String failureString = TapjoyMediator.createJsonString(error);

        if (offerWallEventsListener != null)
            offerWallEventsListener.OnOfferWallLoadFailed(failureString);
    }

    @Override
    public void onContentReady(TJPlacement tjPlacement) {
        if (offerWallEventsListener != null)
            offerWallEventsListener.OnOfferWallLoaded("");
    }

    @Override
    public void onContentShow(TJPlacement tjPlacement) {
        if (offerWallEventsListener != null)
            offerWallEventsListener.OnOfferWallShown("");
    }

    @Override
    public void onContentDismiss(TJPlacement tjPlacement) {
        if (offerWallEventsListener != null)
            offerWallEventsListener.OnOfferWallDismissed();
    }

    @Override
    public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {

    }

    @Override
    public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

    }

    @Override
    public void onClick(TJPlacement tjPlacement) {
        if (offerWallEventsListener != null)
            offerWallEventsListener.OnOfferWallClicked();
    }
}
