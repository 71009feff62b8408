/*
 * A pair of callbacks that AdsFragment invokes whenever it is resumed or paused.
 */
package com.cydero.ads.utils;

public interface IAdsActivityTracker {

    void onResume();
    void onPause();
}
