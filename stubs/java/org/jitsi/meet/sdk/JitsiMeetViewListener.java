// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.JitsiMeetViewListener (older SDK API).
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {
    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);

    void onConferenceWillJoin(Map<String, Object> data);
}
