package com.cydero.unity;

/**
 * Forwards events to the Unity layer through the CoreMessageBridge. The two-argument overload
 * targets the CyderoPlatform game object.
 *
 * @see CoreMessageBridge#sendPendingMessages() called when the Unity SolrolorSDK is ready to
 * receive events in queue from the native SDK.
 */
public class PendingEventManager {
  private static final String CYDERO_PLATFORM = "CyderoPlatform";
  /**
   * Without a game object name, events go to the CyderoPlatform game object. Queuing until Unity
   * is ready is left to CoreMessageBridge.
   */
  public static void addEventsForUnity(String eventType, String data) {
    addEvent(CYDERO_PLATFORM, eventType, data);
  }

  public static void addEventsForUnity(String gameObjectName, String eventType, String data) {
    addEvent(gameObjectName, eventType, data);
  }

  private static void addEvent(String gameObject, String methodName, String data) {
    CoreMessageBridge.getInstance().androidMessage(gameObject, methodName, data);
  }
}
