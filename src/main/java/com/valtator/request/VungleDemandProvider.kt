/*
 * Adds a Vungle bidding token to outgoing requests. Call initialize first: it starts the SDK if
 * needed and registers this singleton as a request interceptor. Each intercepted request then
 * fetches a token and attaches it as the user's vungle buyer id.
 */
package com.valtator.request

import android.util.Log
import com.valtator.Nimbus
import com.valtator.internal.Logger
import com.valtator.internal.application
import com.valtator.openrtb.request.User
import com.valtator.request.internal.AsyncInterceptor
import com.valtator.request.internal.NimbusRequestChange
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError

public object VungleDemandProvider : AsyncInterceptor, InitializationListener {
    /**
     * Initializes VungleAds SDK with the given [appId]. [callback] is optional.
     */
    @JvmStatic
    @JvmOverloads
    public fun initialize(appId: String, callback: InitializationListener = this) {
        // Init is skipped when the SDK already runs, so a callback passed on a later call gets
        // nothing from this method.
        if (!VungleAds.isInitialized()) {
            VungleAds.init(Nimbus.application, appId, callback)
        }
        // Registration happens on every call, even when init was skipped.
        RequestManager.interceptors.add(this)
    }

    override suspend fun interceptRequest(request: NimbusRequest): NimbusRequestChange? {
        // A null token adds no change; a token failure comes through as the NimbusError thrown by
        // biddingToken.
        return VungleAds.biddingToken(Nimbus.application)?.let { token ->
            NimbusRequestChange(User.Extension(vungle_buyeruid = token))
        }
    }

    /**
     * Runs only when initialize used the default callback.
     */
    override fun onSuccess() {
        Logger.log(Log.INFO, "Vungle successfully initialized")
    }

    override fun onError(vungleError: VungleError) {
        Logger.log(Log.WARN, "Error initializing Vungle: ${vungleError.localizedMessage}")
    }
}
