package com.moloco.sdk.adapter.applovin

import android.view.View
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

/**
 * Handles the creation of listeners based on the provided ad format type.
 */
internal object ApplovinCallbacks {

    /**
     * Creates a load listener for ad loading events, which handles the response from loading the ad.
     *
     * @param logger The logger used for logging ad-related events.
     * @param maxAdListener The listener that handles ad load events.
     * @param adFormatType The format type of the ad (Banner or Fullscreen).
     * @param view The view to display for a banner ad.
     */
    fun createLoadListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
        view: View? = null,
    ): AdLoad.Listener {
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad load success")
                // The view reaches only banner listeners; interstitial and rewarded load callbacks
                // ignore it.
                with(Extensions) { maxAdListener.onAdLoadSuccess(view) }
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                logger.d("ApplovinCallbacks", "$adFormatType ad load failed")
                // Every Moloco load error reaches MAX as UNSPECIFIED; the details in molocoAdError
                // are not forwarded.
                with(Extensions) { maxAdListener.onAdLoadFailed(MaxAdapterError.UNSPECIFIED) }
            }
        }
    }

    /**
     * Creates a show listener for banner ads.
     *
     * @param logger The logger used for logging ad-related events.
     * @param maxAdListener The listener that handles ad show events.
     * @param adFormatType The format type of the ad (Banner or Fullscreen).
     */
    fun createBannerShowListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
    ): BannerAdShowListener {
        return object : BannerAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad show success")
                with(Extensions) { maxAdListener.onAdShowSuccess() }
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                logger.d("ApplovinCallbacks", "$adFormatType ad show failed")
                // Banner listeners get no display-failed callback, because
                // Extensions.onAdShowFailed has no MaxAdViewAdapterListener branch.
                with(Extensions) { maxAdListener.onAdShowFailed(MaxAdapterError.UNSPECIFIED) }
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad hidden")
                // This does nothing for banner listeners, because Extensions.onAdHidden maps only
                // interstitial and rewarded listeners.
                with(Extensions) { maxAdListener.onAdHidden() }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad clicked")
                with(Extensions) { maxAdListener.onAdClicked() }
            }
        }
    }

    /**
     * Creates a show listener for fullscreen ads (e.g., interstitial or rewarded).
     *
     * @param logger The logger used for logging ad-related events.
     * @param maxAdListener The listener that handles ad show events.
     * @param adFormatType The format type of the ad (Interstitial or Rewarded).
     * @param reward The reward to be given for rewarded ads.
     */
    fun createFullscreenAdShowListener(
        logger: AdapterLogger,
        maxAdListener: MaxAdapterListener,
        adFormatType: AdFormatType,
        reward: MaxReward? = null,
    ): RewardedInterstitialAdShowListener {
        // One listener type serves both interstitial and rewarded ads. Rewarded-only events depend
        // on the runtime type of maxAdListener.
        return object : RewardedInterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad show success")
                with(Extensions) { maxAdListener.onAdShowSuccess() }
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                logger.d("ApplovinCallbacks", "$adFormatType ad show failed")
                // Show failures also reach MAX as UNSPECIFIED, so the details in molocoAdError are
                // lost.
                with(Extensions) { maxAdListener.onAdShowFailed(MaxAdapterError.UNSPECIFIED) }
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad hidden")
                with(Extensions) { maxAdListener.onAdHidden() }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                logger.d("ApplovinCallbacks", "$adFormatType ad clicked")
                with(Extensions) { maxAdListener.onAdClicked() }
            }

            /**
             * Video start and completion reach MAX only when the listener is a
             * MaxRewardedAdapterListener; for any other listener they are dropped without notice.
             */
            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                (maxAdListener as? MaxRewardedAdapterListener)?.onRewardedAdVideoStarted()
            }

            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                (maxAdListener as? MaxRewardedAdapterListener)?.onRewardedAdVideoCompleted()
            }

            override fun onUserRewarded(molocoAd: MolocoAd) {
                // No reward is sent when reward is null, which is its default. It also needs a
                // rewarded listener.
                reward?.let { (maxAdListener as? MaxRewardedAdapterListener)?.onUserRewarded(it) }
            }
        }
    }

    /**
     * Contains extension functions for [MaxAdapterListener] to map SDK events to MAX listeners.
     */
    object Extensions {
        fun MaxAdapterListener.onAdLoadSuccess(view: View? = null) {
            // The first matching branch wins. A listener that implements several MAX interfaces
            // gets only the banner, then interstitial, then rewarded callback. A listener that
            // implements none of them gets nothing, since there is no else branch.
            when (this) {
                is MaxAdViewAdapterListener -> onAdViewAdLoaded(view)
                is MaxInterstitialAdapterListener -> onInterstitialAdLoaded()
                is MaxRewardedAdapterListener -> onRewardedAdLoaded()
            }
        }

        fun MaxAdapterListener.onAdLoadFailed(error: MaxAdapterError) {
            when (this) {
                is MaxAdViewAdapterListener -> onAdViewAdLoadFailed(error)
                is MaxInterstitialAdapterListener -> onInterstitialAdLoadFailed(error)
                is MaxRewardedAdapterListener -> onRewardedAdLoadFailed(error)
            }
        }

        fun MaxAdapterListener.onAdClicked() {
            when (this) {
                is MaxAdViewAdapterListener -> onAdViewAdClicked()
                is MaxInterstitialAdapterListener -> onInterstitialAdClicked()
                is MaxRewardedAdapterListener -> onRewardedAdClicked()
            }
        }

        /**
         * There is no banner branch here, so banner listeners never receive a hidden event.
         */
        fun MaxAdapterListener.onAdHidden() {
            when (this) {
                is MaxInterstitialAdapterListener -> onInterstitialAdHidden()
                is MaxRewardedAdapterListener -> onRewardedAdHidden()
            }
        }

        fun MaxAdapterListener.onAdShowFailed(error: MaxAdapterError) {
            when (this) {
                is MaxAdViewAdapterListener -> onAdViewAdDisplayFailed(error)
                is MaxInterstitialAdapterListener -> onInterstitialAdDisplayFailed(error)
                is MaxRewardedAdapterListener -> onRewardedAdDisplayFailed(error)
            }
        }

        fun MaxAdapterListener.onAdShowSuccess() {
            when (this) {
                is MaxAdViewAdapterListener -> onAdViewAdDisplayed()
                is MaxInterstitialAdapterListener -> onInterstitialAdDisplayed()
                is MaxRewardedAdapterListener -> onRewardedAdDisplayed()
            }
        }
    }
}
