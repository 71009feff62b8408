package com.cydero.ads.utils;

/**
 * GDPR consent state, where DOES_NOT_APPLY is distinct from UNKNOWN.
 */
public enum GdprConsentStatus {
    /**
     * Initial state in which GDPR consent status has not been set, or the needed information could not be obtained
     * to determine it.
     */
    UNKNOWN,

    /**
     * This device does not apply to GDPR (i.e. outside Europe)
     */
    DOES_NOT_APPLY,

    /**
     * GDPR is applicable and consent has been given
     */
    YES,

    /**
     * GDPR is applicable and consent has not been given
     */
    NO
}
