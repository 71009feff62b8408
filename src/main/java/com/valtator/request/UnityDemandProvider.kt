package com.valtator.request

import android.content.Context
import android.os.Build
import android.util.Log

import com.valtator.internal.Logger
import com.valtator.openrtb.request.User
import com.valtator.request.internal.AsyncInterceptor
import com.valtator.request.internal.NimbusRequestChange
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

/**
 * Unity Ads support that can be initialized via [UnityDemandProvider.initialize].
 * This is an [AsyncInterceptor] that fetches a Unity Ads header bidding token.
 */
public class UnityDemandProvider(
    manufacturer: String = Build.MANUFACTURER,
    model: String = Build.MODEL,
) : AsyncInterceptor, IUnityAdsInitializationListener {
    protected val hardwareVersion: String = "$manufacturer, $model"

    /**
     * End-to-end Unity initialization
     */
    public companion object {
        /**
         * Provides the ability to enable or disable the internal support for UnityAds
         */
        @JvmStatic
        public var enabled: Boolean = true
        /**
         * Initializes UnityAds and registers a [UnityDemandProvider] as a request interceptor
         *
         * @param context of the Activity or Application
         * @param gameId that the publisher has provided to represent
         *          the current app on their Unity dashboard
         */
        @JvmStatic
        public fun initialize(context: Context, gameId: String) {
            // Header bidding metadata is committed before UnityAds.initialize so it is set when
            // initialization runs.
            MetaData(context).run {
                setCategory("headerbidding")
                set("mode", "enabled")
                commit()
            }
            // A new provider is passed as the listener, and its init block also registers it as an
            // interceptor.
            UnityAds.initialize(context, gameId, false, UnityDemandProvider())
        }

        /**
         * Initializes UnityAds in test mode
         *
         * @param context of the Activity or Application
         * @param gameId that the publisher has provided to represent
         *          the current app on their Unity dashboard
         */
        @JvmStatic
        public fun initializeTestMode(context: Context, gameId: String) {
            MetaData(context).run {
                setCategory("headerbidding")
                set("mode", "enabled")
                commit()
            }
            // Same as initialize, except the third argument passes true for test mode.
            UnityAds.initialize(context, gameId, true, UnityDemandProvider())
        }
    }

    /**
     * Retrieves available bidding data from Unity Ads and adds it to the Nimbus request
     */
    override suspend fun interceptRequest(request: NimbusRequest): NimbusRequestChange? {
        if (enabled) {
            // A token is only requested for rewarded video impressions
            val token: String? = request.request.imp[0].video?.ext?.get("is_rewarded")?.let { it > 0 }?.takeIf { it }?.run {
                 if (UnityAds.isInitialized()) {
                     UnityAds.getToken()
                 } else {
                     // Returns null instead of waiting for initialization, so this request goes
                     // out without a Unity token.
                     Logger.log(Log.WARN, "Request made before Unity Ads has finished initialization")
                     null
                 }
            }

            return token?.let {
                // The device hardware version is set only when a token is added, as "manufacturer,
                // model".
                request.request.device?.hwv = hardwareVersion
                NimbusRequestChange(User.Extension(unity_buyeruid = it))
            } ?: run {
                // Also logged when no token was requested, such as for a non-rewarded impression.
                Logger.log(Log.DEBUG, "UnityAds.getToken() returned null")
                null
            }
        } else {
            Logger.log(Log.WARN, "Unity Ads is manually disabled. Call `UnityDemandProvider.enabled = true` to enable it.")
            return null
        }
    }

    /**
     * Interception callback for Unity's initialization success.
     */
    override fun onInitializationComplete() {
        Logger.debug("Unity Ads initialized")
    }

    public override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
        Logger.error(message)
    }

    /**
     * Each construction adds another interceptor, so creating the provider twice registers it
     * twice.
     */
    init {
        RequestManager.interceptors.add(this)
    }
}
