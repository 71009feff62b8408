// Stand-in for the Unity engine's player (not rebuilt): a plain view that the activity hosts, the
// current activity, and the message call into the game, which only logs what it is given.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    /**
     * Logs each message under the tag "Unity" as "gameObject.method(text)".
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i(TAG, gameObject + "." + method + "(" + text + ")");
    }

    public UnityPlayer(Activity activity, String commandLine) {
        super(activity);
        currentActivity = activity;
        Log.i(TAG, "player started, command line: " + commandLine);
    }

    public void pause() {
        Log.i(TAG, "player paused");
    }

    public void resume() {
        Log.i(TAG, "player resumed");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "player focus: " + hasFocus);
    }

    public void trimMemory(int level) {
        Log.i(TAG, "player trim memory: " + level);
    }
}
