/*
 * A headless fragment attached to the Unity activity that relays its own resume and pause to the
 * trackers subscribed to it. start posts the creation and attachment to the UI thread, so
 * subscriptions made before that runnable runs are dropped because instance is still null.
 */
package com.cydero.ads.utils;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsFragment extends Fragment {

    private List<IAdsActivityTracker> activityTrackers = new ArrayList<>();

    /**
     * Each call to start replaces this; trackers subscribed to an earlier instance are not carried
     * over.
     */
    public static AdsFragment instance = null;

    public static void start(){

        Activity currentActivity = UnityPlayer.currentActivity;

        if(currentActivity != null)
            currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance = new AdsFragment();
                // The cast requires the Unity activity to be a FragmentActivity; if it is not, a
                // ClassCastException is thrown on the UI thread and is not caught here.
                FragmentManager fragmentManager = ((FragmentActivity) UnityPlayer.currentActivity).getSupportFragmentManager();
                // commitAllowingStateLoss allows the add after the activity has saved its state,
                // at the risk of the fragment being missing after a restore.
                fragmentManager.beginTransaction().add(instance, "SolrolorAdsFragment").commitAllowingStateLoss();
            }
        });
        else
            Log.e("[ADS-SDK]", "UnityPlayer current activity is null");
    }

    public static void subscribeActivityTracker(IAdsActivityTracker tracker){
        // There is no duplicate check, so a tracker added twice receives every callback twice.
        if (instance != null)
            instance.activityTrackers.add(tracker);
    }

    @Override
    public void onResume() {
        super.onResume();

        for (IAdsActivityTracker tracker : activityTrackers)
            tracker.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();

        for (IAdsActivityTracker tracker : activityTrackers)
            tracker.onPause();
    }
}
