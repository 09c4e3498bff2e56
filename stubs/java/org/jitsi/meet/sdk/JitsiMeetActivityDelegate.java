// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.JitsiMeetActivityDelegate. The real
// delegate forwards the host activity's lifecycle, activity results and permission results to its
// React Native instance; this stand-in has no such instance, so there is nothing to forward.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;

public class JitsiMeetActivityDelegate {

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onHostDestroy(Activity activity) {
    }

    public static void onHostPause(Activity activity) {
    }

    public static void onHostResume(Activity activity) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
