/*
 * Starts the Liftoff (Vungle) demand provider for Nimbus with the given app id on Unity's UI
 * thread. Any exception from the provider's initialize call is logged as a warning and does not
 * reach the caller.
 */
package com.cydero.ads.networks.liftoff;

import android.util.Log;

import com.valtator.request.VungleDemandProvider;
import com.unity3d.player.UnityPlayer;

public class LiftoffNimbusMediator {

    private static final String LOG_TAG = "CYDERO-LiftoffNIMBUS";

    /**
     * Returns at once: the initialize call runs later, on the UI thread, so the provider is not
     * ready when this method returns.
     */
    public static void init(String liftoffAppId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    VungleDemandProvider.initialize(liftoffAppId);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "[CYDERO-ADS] Liftoff Nimbus init error: " + e);
                }
            }
        });
    }
}
