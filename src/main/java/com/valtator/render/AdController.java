package com.valtator.render;

import android.view.View;

import com.valtator.NimbusError;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Controls one rendered ad and tells its listeners what happens to it. The state follows the
 * events dispatched: loaded is ready, an impression or resume is resumed, and so on.
 */
public abstract class AdController {

    public interface Listener extends NimbusError.Listener {
        void onAdEvent(AdEvent adEvent);
    }

    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public AdState state = AdState.LOADING;

    /** Whether the ad should play as soon as it is ready. */
    protected boolean started;

    private int volume;

    public Set<Listener> listeners() {
        return listeners;
    }

    /** The view the ad shows in, if it has one. */
    public View getView() {
        return null;
    }

    /** The ad's volume, 0 to 100. */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        if (state != AdState.DESTROYED) dispatchAdEvent(AdEvent.DESTROYED);
    }

    protected void dispatchAdEvent(AdEvent adEvent) {
        switch (adEvent) {
            case LOADED:
                state = AdState.READY;
                break;
            case IMPRESSION:
            case RESUMED:
                state = AdState.RESUMED;
                break;
            case PAUSED:
                state = AdState.PAUSED;
                break;
            case DESTROYED:
                state = AdState.DESTROYED;
                break;
            default:
                break;
        }
        for (Listener listener : listeners) listener.onAdEvent(adEvent);
    }

    protected void dispatchError(NimbusError error) {
        for (Listener listener : listeners) listener.onError(error);
    }

    /** A click that the ad's view saw. */
    public void dispatchClickDetected() {
        dispatchAdEvent(AdEvent.CLICKED);
    }
}
