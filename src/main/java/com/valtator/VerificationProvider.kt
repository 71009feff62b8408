package com.valtator

/** Adds the markup of an ad verification vendor to an ad. */
public fun interface VerificationProvider {
    public fun verificationMarkup(ad: NimbusAd): String
}
