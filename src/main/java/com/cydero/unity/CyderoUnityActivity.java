/*
 * Sits on top of the Unity player activity and publishes the most recently created instance
 * through a static getter, so static entry points like setUnityReady can reach it. It keeps a
 * readiness flag for the SDK and announces its change to registered listeners through
 * PropertyChangeSupport. On creation it sets up background status tracking and the message bridge,
 * forwards the launch intent's URI to Unity, and starts the advertising ID and App Set ID lookups.
 * Later intents and trim-memory levels are passed on to the bridge. setUnityReady must not be
 * called before onCreate has stored the instance, since it dereferences getInstance.
 */
package com.cydero.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cydero.utils.BackgroundStatusController;

import java.beans.PropertyChangeSupport;

public class CyderoUnityActivity extends CyderoUnityPlayerActivity {

    /**
     * Property name carried by every readiness event; SolrolorSdkReadyListener matches incoming
     * events against this constant.
     */
    public static final String SolrolorSdkReadyPropertyName = "solrolorSdkReady";

    private static final String TAG = "CyderoUnityActivity";
    public static CyderoUnityActivity getInstance() {
        return instance;
    }
    /**
     * Stays null until onCreate runs, and is replaced whenever a new activity instance is created.
     */
    private static volatile CyderoUnityActivity instance = null;

    private final PropertyChangeSupport solrolorSdkReadySupport = new PropertyChangeSupport(this);
    /**
     * Volatile so a write made by setUnityReady on one thread is seen by SolrolorSdkReady readers
     * on other threads.
     */
    private volatile boolean solrolorSdkReady = false;

    /**
     * Reads this package's versionCode; a NameNotFoundException is rethrown unchecked rather than
     * returning a default.
     */
    private static int getAppVersion(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Captures the old value, sets the flag, flushes the bridge's queue and only then fires the
     * event. PropertyChangeSupport skips events whose old and new values are equal, so a second
     * call resends pending messages but notifies no listener.
     */
    public static void setUnityReady() {
        boolean oldValue = getInstance().SolrolorSdkReady();
        getInstance().solrolorSdkReady = true;
        // Queued messages go out before listeners hear of readiness, so a listener reacting to the
        // event finds the queue already drained.
        CoreMessageBridge.getInstance().sendPendingMessages();
        getInstance().solrolorSdkReadySupport.firePropertyChange(SolrolorSdkReadyPropertyName, oldValue, getInstance().solrolorSdkReady);
    }

    public boolean SolrolorSdkReady() {
        return solrolorSdkReady;
    }

    /**
     * Listeners added after readiness receive no event. They have to check SolrolorSdkReady
     * themselves.
     */
    public synchronized void addSolrolorSdkReadyListener(final SolrolorSdkReadyListener listener) {
        solrolorSdkReadySupport.addPropertyChangeListener(listener);
    }

    public synchronized void removeSolrolorSdkReadyListener(final SolrolorSdkReadyListener listener) {
        solrolorSdkReadySupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns null while the application object has not been created yet; otherwise returns the
     * string from getCurrentNetworkTypeImpl.
     */
    public static String getCurrentNetworkType() {
        CyderoUnityApplication application = CyderoUnityApplication.getApplication();

        return application != null ? application.getCurrentNetworkTypeImpl() : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored right after super.onCreate so that static callers reached during the rest of
        // startup already see this activity.
        instance = this;

        BackgroundStatusController.getSharedController().initialize();

        // Called only for its effect; the returned bridge is not kept. This happens before
        // handleIntent, which also uses the bridge.
        CoreMessageBridge.getInstance();

        // pass the launch intent on to Unity
        handleIntent(getIntent());

        // A null callback means the result is only stored in UnitySupport for later reads.
        UnitySupport.updateAdvertisingIdInfo(null);

        //Retrieve AppSetId
        UnitySupport.retrieveAppSetId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // immersive fullscreen
            View decorView = getWindow().getDecorView();
            // The flags are re-applied on every focus gain; without this, the system bars that
            // appear while focus is away would stay visible.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        Log.w(TAG, "Received onTrimMemory Level " + level);
        CoreMessageBridge.getInstance().androidTrimMessage(level);
    }

    /**
     * Joins with one space and ignores null or empty parts: ("-a", "-b") gives "-a -b", (null,
     * "-b") gives "-b", and ("-a", "") gives "-a".
     */
    private String appendCommandLineArgument(final String baseArgs, final String argument) {
        if (argument == null || argument.isEmpty()) {
            return baseArgs;
        }
        if (baseArgs == null || baseArgs.isEmpty()) {
            return argument;
        }
        return baseArgs + " " + argument;
    }

    /**
     * Only the intent's data URI is forwarded, and intents without one are ignored. Any exception,
     * including one from a null intent, is logged so that deep-link handling cannot crash startup.
     */
    private void handleIntent(final Intent intent) {
        try {
            // pass on the intent URI to Unity for deep link processing
            final Uri intentUri = intent.getData();
            if (intentUri != null) {
                CoreMessageBridge.getInstance().handleNativeOpenUrl(intentUri.toString());
            }
        }
        catch (final Exception e) {
            // log only, but dont let it bring down the app
            Log.w(TAG, "Failed to send intent url to Unity", e);
        }
    }

    /**
     * Returns Unity's command line unchanged.
     */
    @Override
    protected String updateUnityCommandLineArguments(final String cmdLine) {
        return cmdLine;
    }

}
