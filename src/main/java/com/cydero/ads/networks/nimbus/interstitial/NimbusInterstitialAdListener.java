/*
 * Carries one interstitial load from request to dismissal and forwards the ad SDK's callbacks to
 * the game's events listener. NimbusInterstitialMediator creates one instance per load and passes
 * it to the request. It is attached again to the ad controller at show time, so load results and
 * playback events both arrive here. A response is accepted only if this instance's timer has not
 * fired and it is still the mediator's current listener; the response is then stored in the
 * mediator. Errors and timeouts clear the mediator's state through dismissInterstitial before the
 * failure is reported.
 */
package com.cydero.ads.networks.nimbus.interstitial;

import com.valtator.NimbusAdManager;
import com.valtator.NimbusError;
import com.valtator.render.AdController;
import com.valtator.render.AdEvent;
import com.valtator.request.NimbusResponse;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

public class NimbusInterstitialAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener {

	protected static final String timerName = "NIMBUS_INTERSTITIAL_TIMER";

	/**
	 * Package-private so NimbusInterstitialMediator.dismissInterstitial can stop the timer of a
	 * listener it is dropping.
	 */
	final AdsTimer requestTimer;

	private final IInterstitialEventsListener interstitialEventsListener;

	public NimbusInterstitialAdListener(double timeOutSeconds, IInterstitialEventsListener interstitialEventsListener) {
		// The instance registers itself as the timer's listener, so onTimeOut below is this load's
		// timeout callback.
		requestTimer = new AdsTimer(timerName, timeOutSeconds, this);
		this.interstitialEventsListener = interstitialEventsListener;
	}

	@Override
	public void onTimeOut(AdFailureReason reason, String errorMessage) {
		// Clears the mediator's controller, response and listener first, so
		// isInterstitialAvailable returns false before the game hears of the failure.
		NimbusInterstitialMediator.dismissInterstitial();

		// notify game loading was fail
		if (interstitialEventsListener != null) {
			interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createJsonString(reason, errorMessage));
		}
	}

	@Override
	public void onAdResponse(NimbusResponse response) {
		// stop processing if timer has already timed out, or a newer load replaced this listener
		if (requestTimer.isTimedOut() || NimbusInterstitialMediator.interstitialAdListener != this) {
			return;
		}
		// Stops the timer so a successful load is not later reported as a timeout.
		requestTimer.invalidateTimer();

		// Stores the response so that isInterstitialAvailable returns true and showInterstitial
		// has something to render.
		NimbusInterstitialMediator.setNimbusResponse(response);
		final String infoJson = NimbusMediator.createJsonString(response);

		// notify game loading was success
		if (interstitialEventsListener != null) {
			interstitialEventsListener.OnInterstitialLoaded(infoJson);
		}
	}

	@Override
	public void onAdEvent(AdEvent event) {
		// stop processing if timer has already timed out
		if (requestTimer.isTimedOut()) {
			return;
		}

		switch (event) {
			case IMPRESSION:
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialShown("");
				}
				break;
			case CLICKED:
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialClicked();
				}
				break;
			case DESTROYED:
				// A destroyed ad clears all mediator state, so a new load is needed before the
				// next show.
				NimbusInterstitialMediator.dismissInterstitial();
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialDismissed();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(NimbusError error) {
		// stop processing if timer has already timed out, or a newer load replaced this listener
		if (requestTimer.isTimedOut() || NimbusInterstitialMediator.interstitialAdListener != this) {
			return;
		}
		requestTimer.invalidateTimer();
		// State is cleared before reporting, whichever failure kind follows.
		NimbusInterstitialMediator.dismissInterstitial();

		final String infoJson = NimbusMediator.createJsonString(error.errorType);
		// Three error types count as load failures. Any other type, for example one raised during
		// rendering, is reported as a show failure.
		switch (error.errorType) {
			case NOT_INITIALIZED:
			case NO_BID:
			case NETWORK_ERROR:
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialLoadFailed(infoJson);
				}
				break;
			default:
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialShowFailed(infoJson);
				}
				break;
		}
	}

	/**
	 * No action is needed here, because the impression is reported through the IMPRESSION event
	 * instead.
	 */
	@Override
	public void onAdRendered(AdController controller) {
	}
}
