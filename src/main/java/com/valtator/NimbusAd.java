package com.valtator;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A won bid: what to show and how. */
public interface NimbusAd {
    /** The app's name for the ad slot. */
    default String position() {
        return "";
    }

    /** "static", "video" or "native". */
    String type();

    /** The demand network that won, which may have a renderer of its own. */
    default String network() {
        return "";
    }

    default String placementId() {
        return null;
    }

    String markup();

    int width();

    int height();

    /** Hints for the renderer, such as "is_rewarded". */
    default Map<String, String> renderInfo() {
        return Collections.emptyMap();
    }

    /** Tracking URLs by event, such as "impression_trackers" and "click_trackers". */
    default Map<String, List<String>> trackers() {
        return Collections.emptyMap();
    }
}
