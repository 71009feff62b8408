// Stand-in for the AppLovin MAX ad service (not rebuilt). A full-screen ad: a load answers on the
// main thread, loaded when the SDK is initialised and the ad unit named, else no fill (204); a
// show of a loaded ad reports displayed, revenue, then hidden as the user closes it. The local
// extra parameters it is given (such as an Amazon bid) stay readable.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxFullscreenAd {
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    protected MaxAdRevenueListener revenueListener;
    public final Map<String, Object> localExtraParameters = new HashMap<>();
    private boolean ready;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void loadAd() {
        main.post(() -> {
            ready = AppLovinSdk.isAnyInitialized() && adUnitId != null && !adUnitId.isEmpty();
            if (ready) {
                listener.onAdLoaded(new MaxAd(adUnitId, format, null));
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    protected void show(String placement, Runnable beforeHidden) {
        MaxAd ad = new MaxAd(adUnitId, format, placement);
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, new MaxError(-23, "Ad not ready")));
            return;
        }
        ready = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            beforeHidden.run();
            listener.onAdHidden(ad);
        });
    }
}
