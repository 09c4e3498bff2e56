// Stand-in for React Native's com.facebook.react.bridge.Callback (the interface the Jitsi Meet SDK
// exposes to its host activity). Only the member CallActivity uses.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
