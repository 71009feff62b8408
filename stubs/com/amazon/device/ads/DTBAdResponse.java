// Stand-in for the Amazon APS bidding service (not rebuilt): a bid, as the key-values that an ad server
// matches, built from the request's slot, size and custom targets.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

public class DTBAdResponse {
    private final Map<String, String> customParams = new HashMap<>();
    private final boolean video;

    DTBAdResponse(DTBAdSize size, String bidId, Map<String, String> customTargets) {
        video = size.isVideo();
        customParams.putAll(customTargets);
        customParams.put("amzn_b", bidId);
        customParams.put("amzn_slot", size.getSlotUUID());
        customParams.put("amzn_sz", size.getWidth() + "x" + size.getHeight());
    }

    public Map<String, String> getDefaultDisplayAdsRequestCustomParams() {
        return video ? new HashMap<>() : new HashMap<>(customParams);
    }

    public Map<String, String> getDefaultVideoAdsRequestCustomParams() {
        return video ? new HashMap<>(customParams) : new HashMap<>();
    }
}
