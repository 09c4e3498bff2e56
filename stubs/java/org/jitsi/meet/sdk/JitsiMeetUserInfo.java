// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.JitsiMeetUserInfo (only the display name).
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
