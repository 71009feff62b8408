/*
 * Starts the UnityDemandProvider on the UI thread, using the application context and the given
 * game ID; an exception is only logged, and no callback reports success or failure.
 */
package com.cydero.ads.networks.unityads;

import android.app.Activity;
import android.util.Log;

import com.valtator.request.UnityDemandProvider;
import com.unity3d.player.UnityPlayer;

public class UnityAdsNimbusMediator {
    private static final String LOG_TAG = "CYDERO-UnityAdsNIMBUS";

    public static void init(String gameId) {

        // A null current activity throws on the caller's thread here, outside the try block.
        final Activity unityActivity = UnityPlayer.currentActivity;

        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UnityDemandProvider.initialize(unityActivity.getApplicationContext(), gameId);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "[CYDERO-ADS] UnityAds Nimbus init error: "+e);
                }
            }
        });
    }
}
