// Stand-in for the AppLovin MAX ad service (not rebuilt): what the SDK knows of the user's region. Until
// initialised the consent dialog state is unknown; after, it applies where the device's country is
// in the European Economic Area or the United Kingdom.
package com.applovin.sdk;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLovinSdkConfiguration {
    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU", "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE",
            "SI", "SK");

    public enum ConsentDialogState {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    private final boolean initialized;

    AppLovinSdkConfiguration(boolean initialized) {
        this.initialized = initialized;
    }

    public String getCountryCode() {
        return initialized ? Locale.getDefault().getCountry() : "";
    }

    public ConsentDialogState getConsentDialogState() {
        if (!initialized) {
            return ConsentDialogState.UNKNOWN;
        }
        return CONSENT_REGION.contains(Locale.getDefault().getCountry()) ? ConsentDialogState.APPLIES : ConsentDialogState.DOES_NOT_APPLY;
    }
}
