package com.cydero.unity;

import android.util.Log;

import androidx.core.util.Consumer;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The game's side of every native event. Each call goes to the matching method of the
 * ICoreAndroidMessage that the game hands in. Until the game is ready (sendPendingMessages) and
 * has handed in its receiver, messages queue in order; after that they pass straight on. Calls
 * come from several threads, so one lock keeps them in order.
 */
public class CoreMessageBridge {
    private static final String TAG = "CoreMessageBridge";
    private static CoreMessageBridge instance;

    public static synchronized CoreMessageBridge getInstance() {
        if (instance == null) {
            instance = new CoreMessageBridge();
        }
        return instance;
    }

    private final Queue<Consumer<ICoreAndroidMessage>> pendingMessages = new ArrayDeque<>();
    private ICoreAndroidMessage coreAndroidMessage;
    private boolean isUnityReady = false;

    private CoreMessageBridge() {}

    /**
     * Called by the game with its receiver of native events.
     */
    public synchronized void setCoreAndroidMessageListener(ICoreAndroidMessage listener) {
        coreAndroidMessage = listener;
        sendQueuedMessages();
    }

    /**
     * Called once the game is ready: flushes the queued messages in order.
     */
    public synchronized void sendPendingMessages() {
        isUnityReady = true;
        sendQueuedMessages();
    }

    public void androidMessage(String gameObject, String method, String data) {
        send(receiver -> receiver.AndroidMessage(gameObject, method, data));
    }

    public void androidTrimMessage(int trimLevel) {
        send(receiver -> receiver.AndroidTrimMessage(trimLevel));
    }

    public void handleNativeOpenUrl(String url) {
        send(receiver -> receiver.HandleNativeOpenUrl(url));
    }

    public void onPermissionGranted(String permission) {
        send(receiver -> receiver.OnPermissionGranted(permission));
    }

    public void onPermissionDenied(String permission) {
        send(receiver -> receiver.OnPermissionDenied(permission));
    }

    public void onPermissionDeniedShowRationale(String permission) {
        send(receiver -> receiver.OnPermissionDeniedShowRationale(permission));
    }

    public void onEmulatorCheckNative(boolean isEmulator) {
        send(receiver -> receiver.OnEmulatorCheckNative(isEmulator));
    }

    private synchronized void send(Consumer<ICoreAndroidMessage> message) {
        pendingMessages.add(message);
        sendQueuedMessages();
    }

    private void sendQueuedMessages() {
        if (!isUnityReady || coreAndroidMessage == null) {
            return;
        }
        Consumer<ICoreAndroidMessage> message;
        while ((message = pendingMessages.poll()) != null) {
            try {
                message.accept(coreAndroidMessage);
            } catch (Exception e) {
                // One failing message is logged and dropped; the rest still reach the game.
                Log.e(TAG, "Failed to send a message to the game", e);
            }
        }
    }
}
