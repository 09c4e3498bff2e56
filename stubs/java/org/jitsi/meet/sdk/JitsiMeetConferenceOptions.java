// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.JitsiMeetConferenceOptions and its Builder:
// the room to join, the local user and the start-muted flags. Feature flags switch parts of the
// SDK's own UI, which this stand-in does not have, so they are accepted and not kept.
package org.jitsi.meet.sdk;

public class JitsiMeetConferenceOptions {
    final String room;
    final JitsiMeetUserInfo userInfo;
    final boolean audioMuted;
    final boolean videoMuted;

    private JitsiMeetConferenceOptions(Builder builder) {
        room = builder.room;
        userInfo = builder.userInfo;
        audioMuted = builder.audioMuted;
        videoMuted = builder.videoMuted;
    }

    public static class Builder {
        private String room;
        private JitsiMeetUserInfo userInfo;
        private boolean audioMuted;
        private boolean videoMuted;

        /** A room name or a full meeting URL. */
        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setAudioMuted(boolean audioMuted) {
            this.audioMuted = audioMuted;
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            this.videoMuted = videoMuted;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
