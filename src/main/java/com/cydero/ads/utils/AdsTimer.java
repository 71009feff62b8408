package com.cydero.ads.utils;

import com.cydero.ads.networks.AdFailureReason;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot timeout on its own Timer thread that calls the listener once unless invalidated
 * first.
 */
public class AdsTimer{

    private final String timerName;
    private final double timeOutSeconds;
    private final AdsTimerListener timerListener;
    private final Timer timer;
    /**
     * Both flags are read and written from different threads, under this timer's lock.
     */
    private boolean isTimedOut = false;
    private boolean isInvalidated = false;


    /***
     * Interface class that must be implemented to be notified of the timer events
     */
    public interface AdsTimerListener {
        /***
         * Function that will be called when the timer is triggered
         */
        void onTimeOut(AdFailureReason reason, String message);
    }

    public AdsTimer(String timerName, double timeOutSeconds, AdsTimerListener listener) {
        this.timerName = timerName;
        this.timeOutSeconds = timeOutSeconds;
        this.timerListener = listener;
        this.timer = new Timer(timerName);
        initializeTimer();
    }

    public synchronized boolean isTimedOut(){
        return isTimedOut;
    }

    public synchronized void invalidateTimer(){
        // The flag is set before cancel so a run already in progress skips the callback.
        isInvalidated = true;
        timer.cancel();
    }

    private void initializeTimer() {

        TimerTask timeOutTask = new TimerTask() {
            @Override
            public void run() {
                onTimeOut();
            }
        };

        // Fractional seconds are truncated to whole milliseconds, so 2.5 gives 2500 ms.
        timer.schedule(timeOutTask, (long)(timeOutSeconds * 1000));
    }

    private synchronized void onTimeOut() {

        if(!isInvalidated){
            isTimedOut = true;
            timerListener.onTimeOut(AdFailureReason.TIMEOUT, String.format("Timeout on Cydero SDK after %.2f seconds for timer %s",timeOutSeconds, timerName));
        }
        // The timer is cancelled after firing, which ends its thread.
        timer.cancel();
    }
}
