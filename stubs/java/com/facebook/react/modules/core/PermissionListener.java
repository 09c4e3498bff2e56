// Stand-in for React Native's com.facebook.react.modules.core.PermissionListener, the listener a
// Jitsi Meet host activity receives with a permission request. Only the member CallActivity uses.
package com.facebook.react.modules.core;

public interface PermissionListener {
    /** Returns true when the request is handled and the listener can be dropped. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
