/*
 * Loads and shows a full-screen interstitial through the ad SDK, keeping all state in static
 * fields shared by the load, show and dismiss paths. loadInterstitial cancels queued work, clears
 * the current ad, and then posts a runnable to the main thread. That runnable builds the request
 * (end card, bid floors, video duration) and a fresh NimbusInterstitialAdListener, which later
 * writes the response back through setNimbusResponse. showInterstitial posts a runnable that
 * renders the stored response with that same listener attached. Settings are read only when a
 * runnable runs, so setters affect later loads and shows. Because the handler is created in
 * loadInterstitial, a load must happen before showInterstitial.
 */
package com.cydero.ads.networks.nimbus.interstitial;

import android.os.Handler;

import com.valtator.render.AdController;
import com.valtator.render.BlockingAdRenderer;
import com.valtator.render.CompanionAd;
import com.valtator.render.Renderer;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusResponse;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.cydero.ads.utils.CreativeUtils;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

public class NimbusInterstitialMediator {

	/**
	 * These defaults are used until the setters below change them.
	 */
	protected static double loadTimeOutSeconds = 5.0;
	protected static int closeButtonDelaySeconds = 5;
	protected static int minVideoDurationSeconds = 15;
	protected static int maxVideoDurationSeconds = 30;

	/**
	 * Created lazily on the first load, on the main looper of the Unity activity.
	 */
	protected static Handler mainThreadHandler;
	protected static Runnable loadRunnable;
	protected static Runnable showRunnable;

	protected static NimbusResponse nimbusResponse;
	protected static NimbusInterstitialAdListener interstitialAdListener;
	protected static AdController nimbusAdController;
	/**
	 * Kept so that showInterstitial can attach the same end card to the response before rendering.
	 */
	protected static CompanionAd[] nimbusEndCard;

	private static IInterstitialEventsListener interstitialEventsListener;

	public static void setNimbusResponse(NimbusResponse response) {
		nimbusResponse = response;
	}

	public static void loadInterstitial(String placementId, float bidFloor) {
		// A null apsParams means no extra parameters are added to the request.
		loadInterstitial(placementId, bidFloor,null);
	}

	public static void loadInterstitial(String placementId, final float bidFloor, final List<Map<String, List<String>>> apsParams) {
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
		}
		// Removing any pending load or show runnable keeps a queued show of the previous ad from
		// running after this new load starts.
		if (loadRunnable != null) {
			mainThreadHandler.removeCallbacks(loadRunnable);
		}
		if (showRunnable != null) {
			mainThreadHandler.removeCallbacks(showRunnable);
		}
		// Clears the previous ad and stops its listener's timer before the new request is built.
		dismissInterstitial();
		loadRunnable = () -> {
			try {
				final NimbusRequest request = NimbusRequest.forInterstitialAd(placementId);
				if(apsParams != null) {
					request.builder().impression().apsParams(apsParams);
				}
				// The end card is sized to the fullscreen phone dimensions and stored for reuse at
				// show time.
				nimbusEndCard = NimbusMediator.createEndCard(CreativeUtils.getFullscreenPhoneWidth(), CreativeUtils.getFullscreenPhoneHeight());
				request.setCompanionAds(nimbusEndCard);

				// Set the banner bid floor
				request.builder().impression().banner().bidFloor(bidFloor);

				// Set the video bid floor
				request.builder().impression().video().bidFloor(bidFloor);
				request.builder().impression().video().duration(minVideoDurationSeconds, maxVideoDurationSeconds);

				// Assigned before makeRequest so the listener's identity check against
				// interstitialAdListener passes for this load's callbacks.
				interstitialAdListener = new NimbusInterstitialAdListener(loadTimeOutSeconds, interstitialEventsListener);
				NimbusMediator.getNimbusAdManager().makeRequest(UnityPlayer.currentActivity, request, interstitialAdListener);
			} catch (Exception e) {
				// Any exception while building or sending the request is reported as a load
				// failure after state is cleared.
				dismissInterstitial();
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialLoadFailed(AdFailureReason.createExceptionJsonString(e));
				}
			}
		};
		mainThreadHandler.post(loadRunnable);
	}

	public static boolean isInterstitialAvailable() {
		// This is true only after a response has been stored and before dismissInterstitial clears
		// it.
		return nimbusResponse != null;
	}

	public static void showInterstitial() {
		showRunnable = () -> {
			try {
				if (interstitialAdListener == null) {
					throw new RuntimeException("NimbusInterstitialAdListener is null when showing ad");
				}
				BlockingAdRenderer.setCloseButtonDelay(closeButtonDelaySeconds);
				// dismissal is handled through the DESTROYED event
				BlockingAdRenderer.setDismissOnComplete(false);

				// Reattaches the end card that was built during load.
				nimbusResponse.companionAds = nimbusEndCard;
				nimbusAdController = Renderer.loadBlockingAd(nimbusResponse, UnityPlayer.currentActivity);
				nimbusAdController.setVolume(100);
				// The listener from load is added so that impression, click and destroyed events
				// reach the game.
				nimbusAdController.listeners().add(interstitialAdListener);
				nimbusAdController.start();
			} catch (Exception e) {
				dismissInterstitial();
				if (interstitialEventsListener != null) {
					interstitialEventsListener.OnInterstitialShowFailed(AdFailureReason.createExceptionJsonString(e));
				}
			}
		};
		mainThreadHandler.post(showRunnable);
	}

	public static void setInterstitialCloseButtonDelay(double delayInSeconds) {
		// Fractions are truncated, so a delay of 2.9 becomes 2 seconds.
		closeButtonDelaySeconds = (int) delayInSeconds;
	}

	public static void setInterstitialVideoDuration(int minDurationInSeconds, int maxDurationInSeconds) {
		minVideoDurationSeconds = minDurationInSeconds;
		maxVideoDurationSeconds = maxDurationInSeconds;
	}

	public static void setInterstitialLoadTimeOut(double timeOutInSeconds) {
		loadTimeOutSeconds = timeOutInSeconds;
	}

	public static void dismissInterstitial() {
		// A local copy is needed because the field is nulled below before the posted destroy runs.
		final AdController controller = nimbusAdController;
		if (controller != null) {
			// Destruction is posted to the main thread rather than done inline.
			mainThreadHandler.post(() -> {
				controller.destroy();
			});
		}
		// The dropped listener's timer is stopped, so it cannot time out a later load.
		if (interstitialAdListener != null) {
			interstitialAdListener.requestTimer.invalidateTimer();
		}
		nimbusAdController = null;
		nimbusResponse = null;
		interstitialAdListener = null;
	}

	/**
	 * The value is read when a load runnable runs, so it must be set before that load in order to
	 * take effect.
	 */
	public static void setInterstitialEventsListener(IInterstitialEventsListener eventsListener) {
		interstitialEventsListener = eventsListener;
	}
}
