/*
 * Callbacks for the result of mediator initialization, where only a failure carries a JSON string.
 */
package com.cydero.ads.listeners;

public interface IMediatorEventsListener {

    void OnInitializationSucceeded();

    void OnInitializationFailure(String json);
}
