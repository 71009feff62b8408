/*
 * Adds callbacks to the game's receiver for memory trim levels, permission outcomes, the emulator
 * check result and a URL to open.
 */
package com.cydero.unity;

public interface ICoreAndroidMessage extends IAndroidMessage {
    void AndroidTrimMessage(int trimLevel);

    void OnPermissionGranted(String permission);

    void OnPermissionDenied(String permission);

    void OnPermissionDeniedShowRationale(String permission);

    void OnEmulatorCheckNative(Boolean isEmulator);

    void HandleNativeOpenUrl(String url);
}
