// Stand-in for the Jitsi Meet SDK's org.jitsi.meet.sdk.JitsiMeetView (older API with
// JitsiMeetViewListener). There is no media: a room is a list of the views of this process that
// joined the same room name, and the view shows the room and who is in it. Events arrive on the
// main thread as in the SDK: the listener gets will-join, joined and terminated; every view of the
// process hears, through LocalBroadcastManager, CONFERENCE_JOINED for itself and one
// PARTICIPANT_JOINED / PARTICIPANT_LEFT per arrival or departure, its own included.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {

    private static final Map<String, List<JitsiMeetView>> rooms = new HashMap<>();
    private static int lastParticipantId = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView roomText;
    private JitsiMeetViewListener listener;
    private JitsiMeetConferenceOptions conference;
    private String participantId;

    public JitsiMeetView(Context context) {
        super(context);
        roomText = new TextView(context);
        addView(roomText);
    }

    public JitsiMeetViewListener getListener() {
        return listener;
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    /** Leaves the current conference, if any, and joins the options' room. */
    public void join(JitsiMeetConferenceOptions options) {
        leave();
        conference = options;
        String room = roomName();
        List<JitsiMeetView> members;
        synchronized (rooms) {
            participantId = String.valueOf(++lastParticipantId);
            members = rooms.get(room);
            if (members == null) {
                members = new ArrayList<>();
                rooms.put(room, members);
            }
            members.add(this);
        }
        Map<String, Object> data = conferenceData(room);
        Map<String, Object> participant = participantData();
        mainHandler.post(() -> {
            if (listener != null)
                listener.onConferenceWillJoin(data);
        });
        mainHandler.post(() -> {
            if (listener != null)
                listener.onConferenceJoined(data);
            send(BroadcastEvent.Type.CONFERENCE_JOINED, data);
            send(BroadcastEvent.Type.PARTICIPANT_JOINED, participant);
            showRoom(room);
        });
    }

    /** Leaves the current conference; does nothing when not in one. */
    public void leave() {
        if (conference == null)
            return;
        String room = roomName();
        synchronized (rooms) {
            List<JitsiMeetView> members = rooms.get(room);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty())
                    rooms.remove(room);
            }
        }
        Map<String, Object> data = conferenceData(room);
        Map<String, Object> participant = participantData();
        conference = null;
        mainHandler.post(() -> {
            send(BroadcastEvent.Type.PARTICIPANT_LEFT, participant);
            showRoom(room);
            if (listener != null)
                listener.onConferenceTerminated(data);
        });
    }

    /** Drops the listener, then leaves, so no further event reaches the listener. */
    public void dispose() {
        listener = null;
        leave();
    }

    /** As in the SDK, only a view in a conference takes its activity to picture-in-picture. */
    public void enterPictureInPicture() {
        Context context = getContext();
        if (conference == null || !(context instanceof Activity))
            return;
        try {
            ((Activity) context).enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        } catch (IllegalStateException e) {
            Log.w("JitsiMeetView", "picture-in-picture refused: " + e.getMessage());
        }
    }

    private String roomName() {
        return conference.room == null ? "" : conference.room;
    }

    private Map<String, Object> conferenceData(String room) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", room);
        return data;
    }

    private Map<String, Object> participantData() {
        Map<String, Object> data = new HashMap<>();
        data.put("participantId", participantId);
        if (conference.userInfo != null && conference.userInfo.getDisplayName() != null)
            data.put("name", conference.userInfo.getDisplayName());
        return data;
    }

    private void send(BroadcastEvent.Type type, Map<String, Object> data) {
        Intent intent = new Intent(type.getAction());
        for (Map.Entry<String, Object> entry : data.entrySet())
            intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /** Rewrites the text of every view still in the room. */
    private static void showRoom(String room) {
        List<JitsiMeetView> members;
        synchronized (rooms) {
            List<JitsiMeetView> current = rooms.get(room);
            members = current == null ? new ArrayList<>() : new ArrayList<>(current);
        }
        StringBuilder names = new StringBuilder(room);
        for (JitsiMeetView member : members) {
            JitsiMeetUserInfo user = member.conference.userInfo;
            names.append('\n').append(user != null && user.getDisplayName() != null
                    ? user.getDisplayName() : "participant " + member.participantId);
            if (member.conference.audioMuted)
                names.append(" (microphone off)");
            if (member.conference.videoMuted)
                names.append(" (camera off)");
        }
        for (JitsiMeetView member : members)
            member.roomText.setText(names);
    }
}
