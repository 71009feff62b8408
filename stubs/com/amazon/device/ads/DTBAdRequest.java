// Stand-in for the Amazon APS bidding service (not rebuilt). A request answers its callback on the main
// thread: without registration it fails, for a slot with no id there is no fill, else it bids.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DTBAdRequest {
    private static final AtomicInteger bids = new AtomicInteger();

    private final DTBAdNetworkInfo networkInfo;
    private final Map<String, String> customTargets = new HashMap<>();
    private DTBAdSize size;

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void putCustomTarget(String key, String value) {
        customTargets.put(key, value);
    }

    public void setSizes(DTBAdSize... sizes) {
        size = sizes[0];
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.getAppKey() == null) {
                callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "APS is not registered"));
            } else if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for this slot"));
            } else {
                String bidId = networkInfo.getAdNetwork().name().toLowerCase() + "-bid-" + bids.incrementAndGet();
                callback.onSuccess(new DTBAdResponse(size, bidId, customTargets));
            }
        });
    }
}
