package com.solrolor.sdk.bugsnag;

/**
 * Empty resource class for this module.
 */
public final class R {
private R() {}
}
