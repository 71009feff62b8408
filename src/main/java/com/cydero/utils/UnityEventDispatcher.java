package com.cydero.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A class for controlling when events get dispatched to Unity.
 *
 * It will buffer pending events and dispatch all of them when `tryDispatchPendingEvents()` is
 * called and when the dispatch condition is met.
 *
 * @param <T> The event payload type.
 */
public class UnityEventDispatcher<T> {
    protected UnityEventDispatcher(
            @NonNull Consumer<T> executor,
            @NonNull Supplier<Boolean> dispatchCondition,
            @NonNull String logTag
    ) {
        // Fail at construction instead of on the first dispatch.
        this.executor = Objects.requireNonNull(executor, "executor cannot be null");
        this.dispatchCondition = Objects.requireNonNull(dispatchCondition, "dispatchCondition cannot be null");
        this.logTag = Objects.requireNonNull(logTag, "logTag cannot be null");
    }

    /**
     * Dispatch the event if it can be dispatched, otherwise queue it up for later.
     *
     * @param event The event payload to be dispatched.
     */
    public void dispatch(T event) {
        // The condition is checked without the lock, so an event may run directly while earlier
        // queued events are still pending, and events are not guaranteed to run in order.
        // Exceptions from the executor here reach the caller.
        if (this.canBeDispatched()) {
            this.executor.accept(event);
        } else {
            this.eventQueue.add(event);
        }
    }

    /**
     * Process pending events that have been queued up as long as the dispatch
     * condition is true.
     */
    public synchronized void tryDispatchPendingEvents() {
        if (!canBeDispatched()) {
            return;
        }

        //noinspection Java8CollectionsApi
        T data;
        // Drains until empty, so events added during the drain also run here. The condition is not
        // checked again during the loop.
        while ((data = this.eventQueue.poll()) != null) {
            try {
                this.executor.accept(data);
            } catch (Exception e) {
                // A failing event is logged and dropped, never queued again.
                Log.e(this.logTag, "Error dispatching event: " + e.getMessage(), e);
            }
        }
    }

    private boolean canBeDispatched() {
        return this.dispatchCondition.get();
    }

    private final String logTag;
    private final ConcurrentLinkedQueue<T> eventQueue = new ConcurrentLinkedQueue<>();
    private final Consumer<T> executor;
    private final Supplier<Boolean> dispatchCondition;
}
