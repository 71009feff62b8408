package com.cydero.unity;

/**
 * The game's receiver of native messages, each for one of its objects.
 */
public interface IAndroidMessage {
    /**
     * Called with the game object, the method to call on it and the data for that method.
     */
    void AndroidMessage(String gameObject, String method, String data);
}
