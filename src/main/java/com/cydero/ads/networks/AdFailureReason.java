package com.cydero.ads.networks;

import com.cydero.ads.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists why an ad load or show failed and renders a failure as a JSON object with the keys reason
 * and reason_detail, built from a map through JsonUtils.
 */
public enum AdFailureReason {
    UNSPECIFIED,
    NETWORK_ERROR,
    TIMEOUT,
    NO_FILL,
    MEDIATOR_NOT_INITIALIZED,
    EXCEPTION;

    public static String createJsonString(AdFailureReason reason, String detail) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", reason.name());
        map.put("reason_detail", detail);
        return JsonUtils.toJsonString(map);
    }

    public static String createExceptionJsonString(Exception e) {
        Map<String, String> map = new HashMap<>();
        map.put("reason", EXCEPTION.name());
        // For an IllegalStateException with message boom, the detail reads Class:
        // java.lang.IllegalStateException ; Message: boom, and a null message appears as the text
        // null.
        map.put("reason_detail", "Class: " + e.getClass().getName() + " ; Message: " + e.getMessage());
        return JsonUtils.toJsonString(map);
    }
}
