package com.cydero.unity;

/**
 * Object containing the google advertising id that was fetched from the
 * device. It is stored for requests to get data from UnitySupport plugin
 */
public class AdvertisingIdInfo {
    /**
     * Empty string is used both as "no id" and as "no error".
     */
    public static final String NO_ADVERTISING_ID = "";

    private final String googleAdvertisingId;
    private final boolean isAdTrackingEnabled;
    private final String advertisingIdInfoError;

    /**
     * Success case: the error field is set to the empty marker.
     */
    public AdvertisingIdInfo(String googleAdvertisingId, boolean isAdTrackingEnabled) {
        this.googleAdvertisingId = googleAdvertisingId;
        this.isAdTrackingEnabled = isAdTrackingEnabled;
        this.advertisingIdInfoError = NO_ADVERTISING_ID;
    }

    /**
     * Error case: the id is empty and tracking is reported as disabled.
     */
    public AdvertisingIdInfo(String advertisingIdInfoError) {
        this.googleAdvertisingId = NO_ADVERTISING_ID;
        this.isAdTrackingEnabled = false;
        this.advertisingIdInfoError = advertisingIdInfoError;
    }

    public String getGoogleAdvertisingId() {
        return googleAdvertisingId;
    }

    public boolean isAdTrackingEnabled() {
        return isAdTrackingEnabled;
    }

    public String getAdvertisingIdInfoError() {
        return advertisingIdInfoError;
    }
}
