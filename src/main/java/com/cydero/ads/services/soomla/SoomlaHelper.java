package com.cydero.ads.services.soomla;

import com.soomla.traceback.SoomlaTraceback;
import com.unity3d.player.UnityPlayer;

/**
 * Hands the game's Soomla calls on to the Soomla service.
 */
public class SoomlaHelper {

    public static void init(String gameId, String customParams) {
        SoomlaTraceback.getInstance().initialize(UnityPlayer.currentActivity, gameId, customParams);
    }

    public static void setUserId(String userId) {
        SoomlaTraceback.getInstance().setUserId(userId);
    }
}
