/*
 * Maps an impression or click event to the ad's tracker URLs and fires them on the IO dispatcher;
 * other events fire nothing.
 */
@file:JvmName("AdTracking")

package com.valtator.render.internal

import com.valtator.NimbusAd
import com.valtator.internal.Components
import com.valtator.internal.Fireable
import com.valtator.internal.fireTrackers
import com.valtator.render.AdEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Fires the ad's tracking URLs for an impression or a click. */
internal fun NimbusAd.trackEvent(event: AdEvent) {
    val key = when (event) {
        AdEvent.IMPRESSION -> "impression_trackers"
        AdEvent.CLICKED -> "click_trackers"
        else -> return
    }
    // A missing key gives an empty list, so an ad without trackers starts no coroutine.
    val urls = trackers()[key].orEmpty()
    if (urls.isNotEmpty()) Components.nimbusScope.launch(Dispatchers.IO) { urls.map { Fireable(it) }.fireTrackers() }
}
