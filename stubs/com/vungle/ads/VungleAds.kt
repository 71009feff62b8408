// Stand-in for the Vungle (Liftoff) ad service (not rebuilt). init answers on the main thread (an
// empty app id fails); a bidding token comes from the app id and a count, and only once started.
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicInteger

public class VungleAds {
    public companion object {
        private val tokens = AtomicInteger()
        private var appId: String? = null

        @JvmStatic
        public fun isInitialized(): Boolean = appId != null

        @JvmStatic
        public fun init(context: Context, appId: String, callback: InitializationListener) {
            Handler(Looper.getMainLooper()).post {
                if (appId.isEmpty()) {
                    callback.onError(VungleError("Invalid app id"))
                } else {
                    this.appId = appId
                    callback.onSuccess()
                }
            }
        }

        @JvmStatic
        public fun getBiddingToken(context: Context, callback: BidTokenCallback) {
            val id = appId
            if (id == null) callback.onBidTokenError("Vungle is not initialized")
            else callback.onBidTokenCollected("vungle-$id-${tokens.incrementAndGet()}")
        }
    }
}

public interface InitializationListener {
    public fun onSuccess()
    public fun onError(vungleError: VungleError)
}

public interface BidTokenCallback {
    public fun onBidTokenCollected(bidToken: String)
    public fun onBidTokenError(errorMessage: String)
}

public class VungleError(public val errorMessage: String) : Exception(errorMessage)
