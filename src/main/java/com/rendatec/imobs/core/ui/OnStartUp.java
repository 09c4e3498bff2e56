package com.rendatec.imobs.core.ui;

/**
 * Start-up callbacks from the launcher activity's base (ImobiMain / ImobiMain2) to the app's own
 * start screen.
 */
public interface OnStartUp {
    void Progress(String value);

    void OnError(String Error);

    void OnRootError(String Error);

    void OnPermissionError(String[] perms);

    void OnSSLError(String err);
}
