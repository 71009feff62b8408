/*
 * Launching CyderoUnityActivity under Robolectric must set up the application and the UnityPlayer
 * content, and point each static accessor at that activity. Foreground tracking is checked by
 * running the androidx startup provider by hand, then taking the activity through stop and restart
 * while ActivityManagerFactory and the shared BackgroundStatusController report each state. Each
 * test destroys its own activity at the end.
 */
package com.cydero.unity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.cydero.ActivityManagerFactory;
import com.cydero.utils.BackgroundStatusController;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsFromTheManifestWithThePlayerAsContent() {
        ActivityController<CyderoUnityActivity> controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        CyderoUnityActivity activity = controller.get();

        assertSame(RuntimeEnvironment.getApplication(), CyderoUnityApplication.getApplication());
        // The UnityPlayer must be the first child of the content view.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, CyderoUnityActivity.getInstance());
        controller.pause().stop().destroy();
    }

    @Test
    public void foregroundTrackingFollowsTheActivity() {
        // Android runs the manifest's startup provider before the app; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.cydero.unity.androidx-startup");
        ActivityController<CyderoUnityActivity> controller = Robolectric.buildActivity(CyderoUnityActivity.class).setup();
        // The shared controller is the one the startup provider set up.
        BackgroundStatusController background = BackgroundStatusController.getSharedController();
        assertTrue(ActivityManagerFactory.isInForeground());
        assertFalse(background.isAppInBackground());

        controller.pause().stop();
        // ProcessLifecycleOwner reports the stop after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ActivityManagerFactory.isInForeground());
        assertTrue(background.isAppInBackground());

        // Coming back reaches both trackers without idling the looper.
        controller.restart().resume();
        assertTrue(ActivityManagerFactory.isInForeground());
        assertFalse(background.isAppInBackground());
        controller.pause().stop().destroy();
    }
}
