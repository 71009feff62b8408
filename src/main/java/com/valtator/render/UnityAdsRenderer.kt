/*
 * Registers a blocking renderer under the "unity" key. For each ad it returns a UnityAdController
 * at once and starts the Unity load on the main dispatcher, with that controller as the load
 * listener.
 */
package com.valtator.render

import android.content.Context
import com.valtator.NimbusAd
import com.valtator.internal.Component
import com.valtator.internal.Components
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The [Renderer] for Unity Ads.
 */
public class UnityAdsRenderer : Renderer.Blocking, Component {
    override fun install() { Renderer.BLOCKING["unity"] = this }

    override fun render(ad: NimbusAd, context: Context): AdController = UnityAdController(ad).also { controller ->
        Components.nimbusScope.launch(Dispatchers.Main) {
            UnityAds.load(
                ad.placementId(),
                UnityAdsLoadOptions().apply {
                    // Markup and position tie this load to this specific ad.
                    adMarkup = ad.markup()
                    objectId = ad.position()
                },
                controller
            )
        }
    }
}
