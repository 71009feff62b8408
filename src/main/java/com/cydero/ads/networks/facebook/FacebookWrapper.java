package com.cydero.ads.networks.facebook;

import com.facebook.ads.AdSettings;

public class FacebookWrapper {

    /**
     * Sets the consent status for data sharing.
     *
     * @param isOptInConsent whether the user opted in to data sharing
     */
    public static void setDataSharingConsentStatus(boolean isOptInConsent) {

        // Opting out turns on LDU with country and state 0, so the SDK picks the region itself;
        // opting in passes an empty option list.
        if (!isOptInConsent) {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
        } else AdSettings.setDataProcessingOptions(new String[]{}); // To disable LDU Mode
    }
}
