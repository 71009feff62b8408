package com.solrolor.sdk.errorreporter;

/**
 * Empty resource class for this module.
 */
public final class R {
private R() {}
}
