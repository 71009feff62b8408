/*
 * Loads and shows a rewarded video through the ad SDK, with all state held in static fields shared
 * by the load, show and dismiss paths. loadRewarded cancels queued work, clears the current ad,
 * and posts a main-thread runnable. That runnable builds a video request with a bid floor and
 * duration range, plus a fresh NimbusRewardedAdListener that stores the response through
 * setNimbusResponse. showRewarded posts a runnable that renders the stored response with that
 * listener attached. Unlike the interstitial path, no end card is added. Because the handler is
 * created only in loadRewarded, a load must come before showRewarded.
 */
package com.cydero.ads.networks.nimbus.rewarded;

import android.os.Handler;

import com.valtator.render.AdController;
import com.valtator.render.BlockingAdRenderer;
import com.valtator.render.Renderer;
import com.valtator.request.NimbusRequest;
import com.valtator.request.NimbusResponse;
import com.cydero.ads.listeners.IRewardedEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.nimbus.NimbusMediator;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;

public class NimbusRewardedMediator {

	protected static double loadTimeOutSeconds = 5.0;
	/**
	 * The default close delay of 60 seconds is used until setRewardedCloseButtonDelay changes it.
	 */
	protected static int closeButtonDelaySeconds = 60;
	protected static int minVideoDurationSeconds = 15;
	protected static int maxVideoDurationSeconds = 30;

	/**
	 * Created lazily on the first load, on the Unity activity's main looper.
	 */
	protected static Handler mainThreadHandler;
	protected static Runnable loadRunnable;
	protected static Runnable showRunnable;

	protected static NimbusResponse nimbusResponse;
	protected static NimbusRewardedAdListener rewardedAdListener;
	protected static AdController nimbusAdController;

	private static IRewardedEventsListener rewardedEventsListener;

	public static void setNimbusResponse(NimbusResponse response) {
		nimbusResponse = response;
	}

	public static void loadRewarded(String placementId, float bidFloor) {
		// A null apsParams means no extra parameters are added to the request.
		loadRewarded(placementId,bidFloor,null);
	}

	public static void loadRewarded(String placementId, final float bidFloor, final List<Map<String, List<String>>> apsParams) {
		if (mainThreadHandler == null) {
			mainThreadHandler = new Handler(UnityPlayer.currentActivity.getMainLooper());
		}
		// Pending load and show runnables are removed so an earlier queued show cannot run after
		// this load starts.
		if (loadRunnable != null) {
			mainThreadHandler.removeCallbacks(loadRunnable);
		}
		if (showRunnable != null) {
			mainThreadHandler.removeCallbacks(showRunnable);
		}
		// Drops the previous ad and stops its listener's timer before the new request is built.
		dismissRewarded();
		loadRunnable = () -> {
			try {
				final NimbusRequest request = NimbusRequest.forRewardedVideo(placementId);

				if(apsParams != null ) {
					request.builder().impression().apsParams(apsParams);
				}

				// Set the video bid floor
				request.builder().impression().video().bidFloor(bidFloor);
				request.builder().impression().video().duration(minVideoDurationSeconds, maxVideoDurationSeconds);

				// Assigned before makeRequest so the listener's identity check against
				// rewardedAdListener succeeds for this load.
				rewardedAdListener = new NimbusRewardedAdListener(loadTimeOutSeconds, rewardedEventsListener);
				NimbusMediator.getNimbusAdManager().makeRequest(UnityPlayer.currentActivity, request, rewardedAdListener);
			} catch (Exception e) {
				// Request-building exceptions are reported as load failures once state is cleared.
				dismissRewarded();

				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedLoadFailed(AdFailureReason.createExceptionJsonString(e));
				}
			}
		};
		mainThreadHandler.post(loadRunnable);
	}

	public static boolean isRewardedAvailable() {
		// This is true only between a stored response and the next dismissal.
		return nimbusResponse != null;
	}

	public static void showRewarded() {
		showRunnable = () -> {
			try {
				// This guard fails the show when no load is in progress or the last load was
				// dismissed.
				if (rewardedAdListener == null) {
					throw new RuntimeException("NimbusRewardedAdListener is null when showing ad");
				}
				BlockingAdRenderer.setCloseButtonDelay(closeButtonDelaySeconds);
				// dismissal is handled through the DESTROYED event
				BlockingAdRenderer.setDismissOnComplete(false);

				nimbusAdController = Renderer.loadBlockingAd(nimbusResponse, UnityPlayer.currentActivity);
				nimbusAdController.setVolume(100);
				// The listener from load is attached so impression, completion, click and
				// destroyed events reach the game.
				nimbusAdController.listeners().add(rewardedAdListener);
				nimbusAdController.start();
			} catch (Exception e) {
				dismissRewarded();

				if (rewardedEventsListener != null) {
					rewardedEventsListener.OnRewardedShowFailed(AdFailureReason.createExceptionJsonString(e));
				}
			}
		};
		mainThreadHandler.post(showRunnable);
	}

	public static void setRewardedCloseButtonDelay(double delayInSeconds) {
		// Fractions are truncated, so 59.5 becomes 59 seconds.
		closeButtonDelaySeconds = (int) delayInSeconds;
	}

	public static void setRewardedVideoDuration(int minDurationInSeconds, int maxDurationInSeconds) {
		minVideoDurationSeconds = minDurationInSeconds;
		maxVideoDurationSeconds = maxDurationInSeconds;
	}

	public static void setRewardedLoadTimeOut(double timeOutInSeconds) {
		loadTimeOutSeconds = timeOutInSeconds;
	}

	public static void dismissRewarded() {
		// A local copy is needed because the field is nulled below before the posted destroy runs.
		final AdController controller = nimbusAdController;
		if (controller != null) {
			// Destruction is posted to the main thread rather than done inline.
			mainThreadHandler.post(() -> {
				controller.destroy();
			});
		}
		// The dropped listener's timer is stopped, so it cannot time out a later load.
		if (rewardedAdListener != null) {
			rewardedAdListener.requestTimer.invalidateTimer();
		}
		nimbusAdController = null;
		nimbusResponse = null;
		rewardedAdListener = null;
	}

	public static void setRewardedEventsListener(IRewardedEventsListener eventsListener) {
		// The value is read when a load runnable runs, so it must be set before that load in order
		// to take effect.
		rewardedEventsListener = eventsListener;
	}
}
