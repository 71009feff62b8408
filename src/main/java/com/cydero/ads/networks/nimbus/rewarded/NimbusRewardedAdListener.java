/*
 * Carries one rewarded video load from request to dismissal and forwards the ad SDK's callbacks to
 * the game's events listener. NimbusRewardedMediator creates one instance per load and attaches it
 * again to the ad controller at show time. A response is accepted only while this instance's timer
 * has not fired and it is still the mediator's current listener. Playback completion is reported
 * as the user earning the reward. Errors and timeouts clear the mediator's state through
 * dismissRewarded before the failure is reported.
 */
package com.cydero.ads.networks.nimbus.rewarded;

import com.valtator.NimbusAdManager;
import com.valtator.NimbusError;
import com.valtator.render.AdController;
import com.valtator.render.AdEvent;
import com.valtator.request.NimbusResponse;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.AdsTimer;

public class NimbusRewardedAdListener implements NimbusAdManager.Listener, AdController.Listener, AdsTimer.AdsTimerListener {

	protected static final String timerName = "NIMBUS_REWARDED_TIMER";

	/**
	 * Package-private so NimbusRewardedMediator.dismissRewarded can stop the timer of a listener
	 * it is dropping.
	 */
	final AdsTimer requestTimer;

	private final IRewardedEventsListener rewardedEventsListener;

	public NimbusRewardedAdListener(double timeOutSeconds, IRewardedEventsListener rewardedEventsListener) {
		// The instance registers itself as the timer's listener, so onTimeOut below is this load's
		// timeout callback.
		requestTimer = new AdsTimer(timerName, timeOutSeconds, this);
		this.rewardedEventsListener = rewardedEventsListener;
	}

	@Override
	public void onTimeOut(AdFailureReason reason, String errorMessage) {
		// State is cleared first so isRewardedAvailable returns false before the game hears of the
		// failure.
		NimbusRewardedMediator.dismissRewarded();

		// notify game loading was fail
		if (rewardedEventsListener != null) {
			rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createJsonString(reason, errorMessage));
		}
	}

	@Override
	public void onAdResponse(NimbusResponse response) {
		// stop processing if timer has already timed out, or a newer load replaced this listener
		if (requestTimer.isTimedOut() || NimbusRewardedMediator.rewardedAdListener != this) {
			return;
		}
		// Stops the timer so a successful load is not later reported as a timeout.
		requestTimer.invalidateTimer();

		// Stores the response so it can be shown and isRewardedAvailable returns true.
		NimbusRewardedMediator.setNimbusResponse(response);
		final String jsonString = NimbusMediator.createJsonString(response);

		// notify game ad was fetched successfully
		if (rewardedEventsListener != null) {
			rewardedEventsListener.OnRewardedLoaded(jsonString);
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
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedShown("");
				}
				break;
			// The reward is granted on video completion, and the event carries an empty payload.
			case COMPLETED:
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnUserRewarded("");
				}
				break;
			case CLICKED:
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedClicked();
				}
				break;
			case DESTROYED:
				// Destruction clears all mediator state, so another load is required before the
				// next show.
				NimbusRewardedMediator.dismissRewarded();
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedDismissed();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(NimbusError error) {
		// stop processing if timer has already timed out, or a newer load replaced this listener
		if (requestTimer.isTimedOut() || NimbusRewardedMediator.rewardedAdListener != this) {
			return;
		}
		requestTimer.invalidateTimer();
		// State is cleared before reporting, whichever failure kind follows.
		NimbusRewardedMediator.dismissRewarded();

		final String infoJson = NimbusMediator.createJsonString(error.errorType);
		// Three error types are load failures. Every other type is reported as a show failure.
		switch (error.errorType) {
			case NOT_INITIALIZED:
			case NO_BID:
			case NETWORK_ERROR:
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedLoadFailed(infoJson);
				}
				break;
			default:
				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedShowFailed(infoJson);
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
