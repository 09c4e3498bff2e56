// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.BroadcastEvent: the conference events the
// SDK sends through LocalBroadcastManager, one action per type.
package org.jitsi.meet.sdk;

public class BroadcastEvent {

    public enum Type {
        CONFERENCE_JOINED,
        PARTICIPANT_JOINED,
        PARTICIPANT_LEFT,
        PARTICIPANTS_INFO_RETRIEVED;

        public String getAction() {
            return "org.jitsi.meet." + name();
        }
    }
}
