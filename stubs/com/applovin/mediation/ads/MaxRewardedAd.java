// Stand-in for the AppLovin MAX ad service (not rebuilt): a rewarded ad, one per ad unit (see
// MaxFullscreenAd); a show also rewards the user, with the SDK's reward for none set up.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
    }

    public void showAd(String placement, String customData) {
        show(placement, () -> ((MaxRewardedAdListener) listener).onUserRewarded(new MaxAd(adUnitId, MaxAdFormat.REWARDED, placement), new MaxReward("", 0)));
    }
}
