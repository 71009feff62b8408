/*
 * Manages one Tapjoy offerwall placement at a time in static state. loadOfferWall creates a fresh
 * placement for the given name and requests content; results arrive asynchronously through
 * OfferwallAdListener. showOfferWall and isOfferwallAvailable act on the most recently loaded
 * placement. When Tapjoy is not connected, or a call throws, the failure is passed to the listener
 * as a JSON string.
 */
package com.cydero.ads.networks.tapjoy.offerwall;

import com.cydero.ads.listeners.IOfferWallEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

public class OfferwallTapjoyMediator {

    /**
     * Replaced on every load, so showing and availability checks always refer to the latest
     * request.
     */
    private static TJPlacement offerWallPlacement;

    private static IOfferWallEventsListener offerWallEventsListener;

    public static void loadOfferWall(String placementName){

        try {
            if (Tapjoy.isConnected()) {
                // The listener is captured now, so it must be set before this call.
                offerWallPlacement = Tapjoy.getPlacement(placementName, new OfferwallAdListener(offerWallEventsListener));
                offerWallPlacement.requestContent();

            } else {
                String failureString = AdFailureReason.createJsonString(AdFailureReason.MEDIATOR_NOT_INITIALIZED, "Tapjoy is not connected");

                if (offerWallEventsListener != null)
                    offerWallEventsListener.OnOfferWallLoadFailed(failureString);
            }
        } catch (Exception e){
            if (offerWallEventsListener != null)
                offerWallEventsListener.OnOfferWallLoadFailed(AdFailureReason.createExceptionJsonString(e));
        }
    }

    public static boolean isOfferwallAvailable(){
        // Returns false before any load and until Tapjoy marks the content ready.
        return (offerWallPlacement != null && offerWallPlacement.isContentReady());
    }

    public static void showOfferWall(){
        try {
            if (Tapjoy.isConnected()) {
                // If no load has happened, the placement is null and the resulting exception is
                // reported through OnOfferWallShowFailed.
                offerWallPlacement.showContent();
            } else {
                String failureString = AdFailureReason.createJsonString(AdFailureReason.MEDIATOR_NOT_INITIALIZED, "Tapjoy is not connected");
                if (offerWallEventsListener != null)
                    offerWallEventsListener.OnOfferWallShowFailed(failureString);
            }
        } catch (Exception e){
            if (offerWallEventsListener != null)
                offerWallEventsListener.OnOfferWallShowFailed(AdFailureReason.createExceptionJsonString(e));
        }
    }

    public static void setOfferWallEventsListener(IOfferWallEventsListener listener) {
        offerWallEventsListener = listener;
    }
}
