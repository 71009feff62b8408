package com.cydero.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide foreground/background tracker driven by ProcessLifecycleOwner. Listeners are called
 * on the thread that delivers lifecycle events, and a listener that throws is logged and skipped
 * so the rest still run.
 */
public class BackgroundStatusController implements LifecycleEventObserver {
    public interface OnBackgroundStatusChangedListener {
        void onBackgroundStatusChange(boolean isBackground);
    }

    /**
     * Eagerly built single instance; the private constructor keeps it the only one.
     */
    private static final BackgroundStatusController sharedController = new BackgroundStatusController();
    public static BackgroundStatusController getSharedController() {
        return sharedController;
    }

    private BackgroundStatusController() {}

    /**
     * Whether or not the app is currently in the background.
     */
    public boolean isAppInBackground() {
        // Reads true until initialize() runs, then false until the first ON_STOP.
        return isAppInBackground;
    }

    /**
     * Initialize the controller, registering an observer with androidx.lifecycle to get app
     * visibility updates.
     * This should only be called once; subsequent calls are no-op.
     */
    public synchronized void initialize() {
        if (isInitialized) {
            return;
        }

        // Treat the app as in the foreground until the lifecycle observer reports otherwise.
        isAppInBackground = false;

        // addObserver replays lifecycle events up to the current state, so an already started
        // process can send ON_START right away.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Set after registration so a failed addObserver leaves a later initialize() free to
        // retry.
        isInitialized = true;
    }

    /**
     * Called by androidx.lifecycle when the overall app lifecycle has changed.
     */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Only ON_START and ON_STOP change state; other events such as ON_RESUME or ON_PAUSE are
        // ignored.
        if (event == Lifecycle.Event.ON_STOP) {
            isAppInBackground = true;
            notifyBackgroundStatusChanged(true);
        } else if (event == Lifecycle.Event.ON_START) {
            isAppInBackground = false;
            notifyBackgroundStatusChanged(false);
        }
    }

    /**
     * Register a listener to get app visibility updates.
     *
     * @param listener The listener to invoke on updates.
     *                 If the same listener is added more than once (by reference equality), it
     *                 will receive duplicate callbacks.
     */
    public void addOnBackgroundStatusChangedListener(final OnBackgroundStatusChangedListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Deregister a listener from receiving app visibility updates.
     *
     * @param listener The listener to deregister.
     *                 If the listener was registered more than once, only one registration
     *                 is removed.
     */
    public void removeOnBackgroundStatusChangedListener(final OnBackgroundStatusChangedListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * The copy-on-write list lets listeners add or remove themselves during this loop without a
     * ConcurrentModificationException; such changes show up only on the next notification.
     */
    private void notifyBackgroundStatusChanged(boolean isAppInBackground) {
        for (final OnBackgroundStatusChangedListener listener : this.listeners) {
            try {
                listener.onBackgroundStatusChange(isAppInBackground);
            } catch (Exception e) {
                Log.e("SOLROLOR",
                        "Listener " + listener + " threw an exception while transitioning to " + (isAppInBackground ? "background" : "foreground"),
                        e);
            }
        }
    }

    private final List<OnBackgroundStatusChangedListener> listeners = new CopyOnWriteArrayList<>();

    // True if initialize() has been called, false otherwise.
    private boolean isInitialized = false;
    // volatile because it is read from threads other than the lifecycle callback thread.
    private volatile boolean isAppInBackground = true;
}
