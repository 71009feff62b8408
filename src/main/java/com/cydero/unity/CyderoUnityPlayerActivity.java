/*
 * Runs the Unity player as the activity's whole content and forwards to it the lifecycle events it
 * needs: pause, resume, window focus and memory trimming. onCreate reads the command line from the
 * launch intent and lets a subclass rewrite it before building the player. Every later callback
 * relies on mUnityPlayer being set there.
 */
package com.cydero.unity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player full screen. Creating the player makes this activity
 * UnityPlayer.currentActivity.
 */
public class CyderoUnityPlayerActivity extends FragmentActivity {
    /**
     * The intent extra that carries Unity's command line.
     */
    private static final String UNITY_COMMAND_LINE_EXTRA = "unity";

    protected UnityPlayer mUnityPlayer;

    /**
     * Lets a subclass change the command line before it reaches the player.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the intent has no "unity" extra, so both the hook and
        // the player can receive null.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra(UNITY_COMMAND_LINE_EXTRA));
        mUnityPlayer = new UnityPlayer(this, cmdLine);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so later getIntent calls see it rather than the launching one.
        // An example is a notification tap delivered with SINGLE_TOP.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mUnityPlayer.trimMemory(level);
    }
}
