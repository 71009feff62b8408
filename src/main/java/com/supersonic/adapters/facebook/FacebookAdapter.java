/*
 * Connects the mediation SDK's interstitial flow to a Facebook Audience Network InterstitialAd.
 * The expected order is setInterstitialListener, then initInterstitial, then loadInterstitial,
 * then showInterstitial with a placement name. initInterstitial checks the config, builds the ad
 * object with this adapter as its listener, and reports success at once. loadInterstitial starts a
 * load timer and runs loadAd on the main thread. The Facebook callbacks in this class stop that
 * timer and pass ready, failed, open, close and click events to the stored manager. The rewarded
 * video methods do nothing, so this adapter serves interstitials only.
 */
package com.supersonic.adapters.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;

/**
 * Supersonic Adapter for the FacebookAdapter SDK Integration
 */
public class FacebookAdapter extends AbstractAdapter implements InterstitialAdListener{

    private final String VERSION = "1.1.2";
    private final String CORE_SDK_VERSION = "4.10.1";

    // States
    private InterstitialAd mInterstitialAd;

    // Managers
    private InterstitialManagerListener mInterstitialManager;

    /**
     * Shared instance that holds the ad object and the manager listener for every caller.
     */
    private static FacebookAdapter mInstance = null;

    /**
     * Creates the adapter on the first call and returns that same object on every later call, so
     * the first providerName is kept and later arguments are ignored.
     */
    public static FacebookAdapter getInstance(String providerName, String providerUrl) {
        if(mInstance == null) {
            mInstance = new FacebookAdapter(providerName);
        }
        return mInstance;
    }

    private FacebookAdapter(String providerName){
        super(providerName, null);
    }

    @Override
    public int getMaxRVAdsPerIteration() {
        // Zero matches the rewarded video methods below, which do nothing.
        return 0;
    }

    @Override
    public int getMaxISAdsPerIteration() {
        // Reads from the same FacebookConfig object that initInterstitial takes the placement id
        // from.
        return FacebookConfig.getConfigObj().getMaxISAdsPerIteration();
    }

    /**
     * Returns the adapter version - this is the version of the adapter full stop (not a dependency version)
     * @return adapter version
     */
    @Override
    public String getVersion() {
        return VERSION;
    }

    /**
     * Returns the version of the network SDK which this adapter based on
     * @return sdk version
     */
    @Override
    public String getCoreSDKVersion() { return CORE_SDK_VERSION; }

    @Override
    public void setInterstitialListener(InterstitialManagerListener listener) {
        mInterstitialManager = listener;
    }



    @Override
    public void initInterstitial(Activity activity, String appKey, String userId) {
        // When the config is invalid, the helper reports the init failure to the manager itself,
        // so this method only returns.
        ConfigValidationResult result = validateConfigBeforeInitAndCallInitFailForInvalid(FacebookConfig.getConfigObj(), mInterstitialManager);
        if(result.isValid()) {
            // The init timer starts here and stops at the end of this branch, because success is
            // reported in the same call.
            startISInitTimer(mInterstitialManager);
            String placementId = FacebookConfig.getConfigObj().getPlacementId();
            log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init(placementId:" + placementId + ")", 1);
            // Each init replaces the ad object, so isInterstitialReady and showInterstitial only
            // look at the newest one.
            mInterstitialAd = new InterstitialAd(activity, placementId);
            mInterstitialAd.setAdListener(this);

            // No initialization callback is awaited => init success is reported immediately
            if (mInterstitialManager != null && mInterstitialAd != null) {
                mInterstitialManager.onInterstitialInitSuccess(this);
            }

            cancelISInitTimer();
        }
    }

    @Override
    public void loadInterstitial() {
        // The load timer keeps running until onAdLoaded, onError or the catch below cancels it.
        startISLoadTimer(mInterstitialManager);
        // loadAd is posted to the main looper, so it runs on the UI thread whatever thread calls
        // this, and this method returns before loading starts. initInterstitial must already have
        // created mInterstitialAd, because the runnable uses it.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {

            @Override
            public void run() {
                try {
                    mInterstitialAd.loadAd();
                }
                catch (IllegalStateException e) {
                    // A load rejected by the ad object is reported as a load failure, so the
                    // manager never waits on a load that will not happen; its timer stops first.
                    cancelISLoadTimer();
                    mInterstitialManager.onInterstitialLoadFailed(ErrorBuilder.buildLoadFailedError(e.getLocalizedMessage()), FacebookAdapter.this);
                }
            }
        });
    }

    /**
     * Does nothing; only the overload that takes a placement name shows an ad.
     */
    @Override
    public void showInterstitial() {
    }

    @Override
    public void showInterstitial(String placementName) {
        // Uses the same check as isInterstitialReady. If no loaded ad is found, a no-ads-to-show
        // failure goes to the manager instead of a show.
        if ((mInterstitialAd != null) && (mInterstitialAd.isAdLoaded())) {
            mInterstitialAd.show();
            log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":showInterstitial(placement:" + placementName + ")", 1);
        } else {
            log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":showInterstitial(placement:" + placementName + ") : failed", 0);
            mInterstitialManager.onInterstitialShowFailed(ErrorBuilder.buildNoAdsToShowError("Interstitial"), FacebookAdapter.this);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return (mInterstitialAd != null) && (mInterstitialAd.isAdLoaded());
    }

    @Override
    public void release(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void setAge(int age) {

    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setMediationSegment(String segment) {

    }

    // RV Methods

    /**
     Setter for rewarded video listener
     */
    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener listener) {

    }

    /**
     Init method for rewarded video
     */
    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {

    }

    /**
     Show rewarded video method with default placement name
     */
    @Override
    public void showRewardedVideo() {

    }

    /**
     * Checks whether there is an ad available for the adapter
     * @return rewarded video availability - true if available and false if not
     */
    @Override
    public boolean isRewardedVideoAvailable() {
        return false;
    }

    /**
     Show rewarded video method with the given placement name
     */
    @Override
    public void showRewardedVideo(String placementName) {

    }

    // Interstitial listener methods

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // One Facebook display callback produces two manager events: open first, then show
        // success.
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, "onInterstitialDisplayed", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialOpen(FacebookAdapter.this);
            mInterstitialManager.onInterstitialShowSuccess(FacebookAdapter.this);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, "onInterstitialDismissed", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialClose(FacebookAdapter.this);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, "onError ; error: " + adError.getErrorMessage(), 1);
        // Facebook errors are always reported as load failures, and the load timer is stopped
        // before the report.
        cancelISLoadTimer();
        mInterstitialManager.onInterstitialLoadFailed(ErrorBuilder.buildLoadFailedError(adError.getErrorMessage()), FacebookAdapter.this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, "onAdLoaded", 1);
        // Stops the load timer before the manager is told the ad is ready.
        cancelISLoadTimer();
        mInterstitialManager.onInterstitialReady(FacebookAdapter.this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Passes the click to the manager only when one has been set.
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.INTERNAL, "onAdClicked", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialClick(FacebookAdapter.this);
        }
    }
}
