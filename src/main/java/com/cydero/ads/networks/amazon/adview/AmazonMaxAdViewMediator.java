package com.cydero.ads.networks.amazon.adview;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdSize;
import com.cydero.ads.networks.amazon.AmazonMediator;

/**
 * Asks Amazon for a bid of the ad view's size, for MAX.
 */
public class AmazonMaxAdViewMediator {

    private int adViewWidth;
    private int adViewHeight;

    public void setAdViewLayout(int width, int height) {
        adViewWidth = width;
        adViewHeight = height;
    }

    public void requestAdView(String slotId, DTBAdCallback callback) {
        AmazonMediator.requestAd(new DTBAdSize(adViewWidth, adViewHeight, slotId), callback, "MAX");
    }
}
