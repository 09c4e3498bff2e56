package com.rendatec.imobs.videoCall.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rendatec.imobs.videoCall.Utils.DispositionTypes;
import com.rendatec.imobs.videoCall.Utils.HttpUtility;
import com.rendatec.imobs.videoCall.Utils.VersionTypes;
import com.rendatec.imobs.videoCall.ui.CallActivity;
import com.sample.jitsi.model.NotificationBody;
import com.sample.jitsi.model.NotificationData;
import com.sample.jitsi.model.Priority;
import com.sample.jitsi.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles the Accept, Reject and Hang Up actions of VideoCallService's call notification. The
 * "type" extra names the action; "data" is the service's call bundle (Accept and Reject) and
 * "inviterToken" the caller's token (Reject). An open CallActivity is the only receiver of
 * "call.response.intent", so a broadcast that finds no receiver means no call screen is open.
 */
public class VideoCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type == null)
            return;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());

        if (type.equals("ACCEPT_CALL")) {
            // Stops the ringing and turns the notification into the in-progress one, as the
            // accept button of CallActivity does.
            broadcastManager.sendBroadcast(new Intent("notification.service.response.intent")
                    .putExtra("id_service_broadcast", "ongoing_event"));

            Intent acceptIntent = new Intent("call.response.intent");
            acceptIntent.putExtra("status_io", "accept_event_from_notification");
            if (!broadcastManager.sendBroadcast(acceptIntent)) {
                // No call screen yet: CallActivity accepts at once for "incomingLatestAndroid".
                Bundle data = intent.getBundleExtra("data");
                Intent callIntent = new Intent(context, CallActivity.class);
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                if (data != null)
                    callIntent.putExtras(data);
                callIntent.putExtra("status_io", "incomingLatestAndroid");
                context.startActivity(callIntent);
            }
        } else if (type.equals("REJECT_CALL")) {
            Intent rejectIntent = new Intent("call.response.intent");
            rejectIntent.putExtra("status_io", "hangup_from_recent");
            // An open call screen rejects through its own reject path.
            if (!broadcastManager.sendBroadcast(rejectIntent)) {
                sendReject(intent.getBundleExtra("data"), intent.getStringExtra("inviterToken"));
                context.stopService(new Intent(context, VideoCallService.class));
            }
        } else if (type.equals("HANGUP_CALL")) {
            Intent hangupIntent = new Intent("call.response.intent");
            hangupIntent.putExtra("status_io", "hangup_detected");
            // The call screen ends the call and stops the service from its onDestroy.
            if (!broadcastManager.sendBroadcast(hangupIntent)) {
                context.stopService(new Intent(context, VideoCallService.class));
            }
        }
    }

    /**
     * Tells the caller that the call was declined: the same "out_cancel_call" message and REJECT
     * disposition as CallActivity's cancelIncomingCall.
     */
    private void sendReject(Bundle data, String inviterToken) {
        try {
            ArrayList<String> sendTokens = new ArrayList<>();
            sendTokens.add(inviterToken);
            NotificationData notificationData = new NotificationData(
                    data.getString("userName") + " is not available to take call",
                    "",
                    data.getString("meetingType"),
                    data.getString("userName"),
                    data.getString("fcm_token"),
                    data.getString("meeting_room_id"),
                    "out_cancel_call",
                    data.getString("member_count"),
                    false, false, false, "", 500,
                    data.getString("source_id"),
                    data.getString("destination_id"),
                    data.getString("video_call_extra_data"),
                    String.valueOf(VersionTypes.CURRENT_VERSION.getId()));
            NotificationBody notificationBody = new NotificationBody(sendTokens, notificationData, 1L, true, new Priority());
            JSONObject postData = CommonUtils.INSTANCE.generatePostData(notificationBody, data, DispositionTypes.REJECT.getId());
            HttpUtility.newRequest(postData.getString("submitDataApi"), HttpUtility.METHOD_POST, null, postData, notificationBody, null);
        } catch (Exception e) {
            Log.i("@tag", "Reject from notification failed " + e);
        }
    }
}
