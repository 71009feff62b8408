package com.cydero.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import com.cydero.unity.UnitySupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controller for creating event dispatchers and dispatching events when appropriate.
 * <p>
 * Pending events of all created dispatchers are retried when the app returns to the foreground.
 */
public class UnityEventDispatcherController {
    private static final UnityEventDispatcherController sharedController = new UnityEventDispatcherController();

    public static UnityEventDispatcherController getSharedController() {
        return sharedController;
    }

    /**
     * Each instance registers a listener that is never removed, so instances live as long as the
     * background controller.
     */
    public UnityEventDispatcherController() {
        BackgroundStatusController.getSharedController().addOnBackgroundStatusChangedListener(isBackground -> {
            // Only a return to the foreground triggers a retry; other readiness changes need a
            // direct tryDispatchPendingEvents call.
            if (!isBackground) {
                this.tryDispatchPendingEventsInCreatedDispatchers();
            }
        });
    }

    private void tryDispatchPendingEventsInCreatedDispatchers() {
        for (UnityEventDispatcher<?> dispatcher : this.dispatchers) {
            try {
                dispatcher.tryDispatchPendingEvents();
            } catch (Exception e) {
                Log.e("SOLROLOR", "Dispatcher " + dispatcher + " threw an exception during pending event dispatch", e);
            }
        }
    }

    /**
     * Create an event dispatcher with the given callback function and dispatch condition for
     * activation.
     *
     * @param executor          The callback that receives dispatched events.
     * @param dispatchCondition The conditions for allowing dispatching to Unity to start.
     * @param logTag            The tag used for error logs; defaults to "UnityEventDispatcher".
     * @param <T>               The type the dispatcher will execute on.
     *
     * @return The created dispatcher.
     */
    public <T> UnityEventDispatcher<T> createDispatcher(
            @NonNull Consumer<T> executor,
            @Nullable Supplier<Boolean> dispatchCondition,
            @Nullable String logTag
    ) {
        // A null condition means the dispatcher waits only on foreground state and platform
        // readiness.
        if (dispatchCondition == null) dispatchCondition = () -> true;
        if (logTag == null) logTag = "UnityEventDispatcher";

        // Copy to an effectively final local because the lambda cannot capture the reassigned
        // parameter.
        final Supplier<Boolean> finalDispatchCondition = dispatchCondition;
        final UnityEventDispatcher<T> dispatcher = new UnityEventDispatcher<>(
                executor,
                () -> finalDispatchCondition.get()
                        && !BackgroundStatusController.getSharedController().isAppInBackground()
                        && UnitySupport.getCyderoPlatformReady(),
                logTag
        );
        // Kept until disposeDispatcher; undisposed dispatchers and their queues stay referenced.
        this.dispatchers.add(dispatcher);
        return dispatcher;
    }

    /**
     * Remove the dispatcher from the internal list.
     *
     * @param dispatcher The dispatcher to remove.
     * @param <T>        The type the dispatcher executes.
     */
    public <T> void disposeDispatcher(UnityEventDispatcher<T> dispatcher) {
        // Pending events in a removed dispatcher stay queued and are no longer retried on
        // foreground.
        this.dispatchers.remove(dispatcher);
    }

    /** The complete list of created dispatchers. */
    private final List<UnityEventDispatcher<?>> dispatchers = new CopyOnWriteArrayList<>();
}
