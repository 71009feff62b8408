/*
 * Opens a URL in a Custom Tab from the current Unity activity, then opens a fallback URL on return
 * if the activity's intent is unchanged. start() builds one fragment on the UI thread, registers
 * an activity-result launcher on it and adds it to the activity, keeping both in static fields.
 * launchUrlWithFallback records the fallback and the current intent, then launches. The launcher
 * moves loginStatus from NOT_STARTED to STARTED to FINISHED, and onResume acts on FINISHED and
 * resets it.
 */
package com.solrolor.identity.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.unity3d.player.UnityPlayer;

public class SolrolorLoginFragment extends Fragment {

    private static final String SOLROLOR_LOGIN_FRAGMENT_TAG = "SolrolorLoginFragment";
    /**
     * Stops start() from running twice; it is volatile because the caller's thread reads it while
     * the registration runs later on the UI thread.
     */
    private static volatile boolean startExecuted;

    /**
     * Both this and launcher stay null until start()'s runnable has run, so launchUrlWithFallback
     * must not be called before that.
     */
    private static SolrolorLoginFragment instance;
    private static ActivityResultLauncher<String> launcher;

    /**
     * loginStatus, fallback and previousIntent describe one launch and are cleared together in
     * onResume.
     */
    private LoginStatus loginStatus = LoginStatus.NOT_STARTED;

    private String fallback;
    private Intent previousIntent;

    public static void start() {

        if (startExecuted) {
            Log.w(SOLROLOR_LOGIN_FRAGMENT_TAG, "start: start was already executed");
            return;
        }

        // run on UI thread

        Activity unityCurrentActivity = UnityPlayer.currentActivity;
        if (unityCurrentActivity != null)
        {
            // The flag is set only once there is an activity to register with, so a call made
            // before that one is tried again later.
            startExecuted = true;
            unityCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance = new SolrolorLoginFragment();

                    // Registration happens before the fragment is added, because the
                    // activity-result API requires registering before the fragment is created.
                    launcher = instance.registerForActivityResult(new ActivityResultContract<String, Integer>() {
                        @Override
                        public Integer parseResult(int resultCode, @Nullable Intent intent) {
                            // Only the result code is kept, and the callback below ignores even
                            // that.
                            return resultCode;
                        }

                        @NonNull
                        @Override
                        public Intent createIntent(@NonNull Context context, String input) {
                            // createIntent runs inside launcher.launch, so the launch is marked
                            // STARTED at that point.
                            instance.loginStatus = LoginStatus.STARTED;

                            Log.i(SOLROLOR_LOGIN_FRAGMENT_TAG, "createIntent: LoginStatus = " + instance.loginStatus);

                            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                            Intent intent = customTabsIntent.intent;
                            intent.setData(Uri.parse(input));
                            return intent;
                        }
                    }, new ActivityResultCallback<Integer>() {
                        @Override
                        public void onActivityResult(Integer result) {
                            // Any result, a cancel included, counts as finished; onResume decides
                            // whether to open the fallback.
                            instance.loginStatus = LoginStatus.FINISHED;

                            Log.i(SOLROLOR_LOGIN_FRAGMENT_TAG, "onActivityResult: LoginStatus = " + instance.loginStatus);
                        }
                    });

                    ((FragmentActivity) UnityPlayer.currentActivity).getSupportFragmentManager()
                            .beginTransaction()
                            .add(instance, SOLROLOR_LOGIN_FRAGMENT_TAG)
                            .commitAllowingStateLoss();
                }
            });
        }
        else
        {
            Log.e(SOLROLOR_LOGIN_FRAGMENT_TAG, "start: UnityPlayer current activity is null");
        }
    }

    public static void launchUrlWithFallback(String url, String fallback) {

        Log.i(SOLROLOR_LOGIN_FRAGMENT_TAG, "launchUrlWithFallback: Url = " + url + ", Fallback = " + fallback);

        instance.fallback = fallback;
        // The intent is captured before launching so that onResume can tell whether the activity's
        // intent changed while the tab was open.
        instance.previousIntent = UnityPlayer.currentActivity.getIntent();
        launcher.launch(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginStatus == LoginStatus.FINISHED) {
            // An equal intent means nothing replaced the activity's intent during the launch, so
            // the fallback opens with ACTION_VIEW. A null previousIntent skips this step.
            if (previousIntent != null && previousIntent.equals(UnityPlayer.currentActivity.getIntent())) {
                Log.i(SOLROLOR_LOGIN_FRAGMENT_TAG, "onResume: Fallback = " + fallback);
                Uri fallbackUri = Uri.parse(fallback);
                Intent intent = new Intent(Intent.ACTION_VIEW, fallbackUri);
                startActivity(intent);
            }

            // The reset means a later resume will not reopen the fallback.
            loginStatus = LoginStatus.NOT_STARTED;
            fallback = null;
            previousIntent = null;
        }
    }

    enum LoginStatus {
        NOT_STARTED,
        STARTED,
        FINISHED
    }
}
