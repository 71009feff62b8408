package com.cydero.unity;

/**
 * Entry point the Unity layer calls to send a command with two string arguments.
 */
public interface IAndroidMessage {
    /**
     * Interface that will be called by Unity layer, when it need to send a
     * message to Android plugin.
     */
    void AndroidMessage(String com, String arg1, String arg2);
}
