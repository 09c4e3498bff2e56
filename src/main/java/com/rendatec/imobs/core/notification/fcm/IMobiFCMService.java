/*
 * Handles every incoming push message in two independent phases, each in its own try block, so a
 * failure in one does not stop the other. The first phase forwards a registration result as a
 * broadcast and then sends the message to GCMCommandHandler as a command, an owner message, a
 * headed message or plain text. The second phase reads the call status field and drives the video
 * call flow. It starts or refuses VideoCallService, or relays call events as local broadcasts on
 * two actions. Flags in Constants make repeated accept, ringing and reject events act only once.
 * onNewToken saves each refreshed token through SaveManager.
 */
package com.rendatec.imobs.core.notification.fcm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.rendatec.imobs.core.Log.Logger;
import com.rendatec.imobs.core.Util.WebCommandHandlerHelper;
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler;
import com.rendatec.imobs.core.data.SaveManager;
import com.rendatec.imobs.core.database.DBAuthentication;
import com.rendatec.imobs.core.notification.gcm.GcmMessage;
import com.rendatec.imobs.videoCall.services.VideoCallService;
import com.sample.jitsi.utils.CommonUtils;
import com.sample.jitsi.utils.Constants;

import java.util.Map;

public class IMobiFCMService extends FirebaseMessagingService {

    /**
     * ACTION_REGISTER is the broadcast action. The two constants after it are used only as extra
     * keys on that broadcast, not as actions.
     */
    public static final String ACTION_REGISTER = "lmdi.imobi.ACTION_REGISTER";
    public static final String ACTION_REGISTER_MESSAGE = "lmdi.imobi.ACTION_REGISTER_MESSAGE";
    public static final String ACTION_REGISTER_STATUS = "lmdi.imobi.ACTION_REGISTER_STATUS";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Log.i("@tag", "OnMessage FCM Recieved " + message.getData().toString());
            Map<String, String> data = message.getData();
            // This uses the context's sendBroadcast, not LocalBroadcastManager, so the
            // registration result goes out as a normal broadcast. The message still goes on to the
            // command dispatch below.
            if (data.containsKey("register")) {
                try {
                    Intent configIntent = new Intent(ACTION_REGISTER);
                    configIntent.putExtra(ACTION_REGISTER_STATUS, data.get("status"));
                    configIntent.putExtra(ACTION_REGISTER_MESSAGE, data.get("message"));
                    sendBroadcast(configIntent);
                } catch (Exception ex) {
                    Logger.error(ex);
                }
            }

            try {
                String msg = data.get("msg");
                String refId = data.get("refid");
                String command = data.get("command");
                String header = data.get("hdr");
                String senderId = data.get("senderid");
                String ownr = data.get("ownr");
                String isFlash = data.get("flash");
                // Branches are checked in order, and only the first match runs. Command "1001" or
                // an empty command falls through to the later branches. For example, command
                // "1001" with a non-empty ownr goes to HandleMessages(ownr, data).
                if (command != null && command.length() > 0 && !command.equals("1001")) {
                    GCMCommandHandler.GetInstance(getApplicationContext()).HandleCommand(command, refId, "", msg);
                } else if (ownr != null && ownr.length() > 0) {
                    // The whole data map is passed on, so the handler can read fields beyond the
                    // owner.
                    GCMCommandHandler.GetInstance(getApplicationContext()).HandleMessages(ownr, data);
                } else if (header != null && header.length() > 0) {
                    // Header, sender, text and flash flag are copied into a GcmMessage. Any of
                    // them may be null if the field was absent.
                    GcmMessage gcm = new GcmMessage();
                    String messageText = data.get("message");
                    gcm.setmHeader(header);
                    gcm.setmSenderId(senderId);
                    gcm.setmMessage(messageText);
                    gcm.setisFlash(isFlash);
                    GCMCommandHandler.GetInstance(getApplicationContext()).HandleMessages(gcm);
                    try {
                        // The same message is also given to the web command helper. Its own try
                        // block means a failure here is only printed, and the HandleMessages call
                        // above still counts.
                        WebCommandHandlerHelper.Companion.getInstance(getApplicationContext()).GcmMessage(senderId, header, messageText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Fallback when there is no command, owner or header. The "message" field is
                    // treated as the command text and may be null.
                    String messageText = data.get("message");
                    GCMCommandHandler.GetInstance(getApplicationContext()).HandleCommand(messageText);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            // The token is read for every message, but it is used only in the incoming-call
            // bundle.
            String fcm_token = CommonUtils.INSTANCE.getFcmKey(this);


            // A message with no status_io field makes get return null, so equals throws here. The
            // whole call phase then ends in the outer catch, which is the normal path for non-call
            // messages.
            if (message.getData().get("status_io").equals("incoming")) {
                String currentUserName;

                try {
                    // Takes USERNAME from the first row of the stored user info. No rows or any
                    // other error falls back to "UNKNOWN" below.
                    currentUserName = DBAuthentication.GetInstance(this).GetUserInfo().get(0).getAsString("USERNAME");
                } catch (Exception e) {
                    e.printStackTrace();
                    currentUserName = null;
                }
                if (currentUserName == null) {
                    currentUserName = "UNKNOWN";
                }

                // start foreground service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // This branch runs only on API 23 and above; below that, incoming calls are
                    // neither started nor answered as busy. When VideoCallService already reports
                    // running, a busy response is broadcast instead of starting a second call.
                    if (!VideoCallService.isRunning) {

                        final Intent inCommingIntent = new Intent(getApplicationContext(), VideoCallService.class);

                        final Bundle bundle = new Bundle();

                        // Missing message fields become null string extras; the service receives
                        // them as they are.
                        bundle.putString("userName", message.getData().get("userName"));
                        bundle.putString("inviterToken", message.getData().get("inviterToken"));
                        bundle.putString("meeting_room_id", message.getData().get("meeting_room_id"));
                        bundle.putString("meetingType", message.getData().get("meetingType"));
                        bundle.putString("status_io", message.getData().get("status_io"));
                        bundle.putString("fcm_token", fcm_token);
                        bundle.putString("member_count", message.getData().get("member_count"));
                        bundle.putString("common_service_status", "incoming");
                        bundle.putString("CURRENT_USER_NAME", currentUserName);

                        // parseBoolean gives true only for "true" in any letter case, so an absent
                        // or other value turns the button or info flag off.
                        bundle.putBoolean("setAudioButton", Boolean.parseBoolean(message.getData().get("setAudioButton")));
                        bundle.putBoolean("setVideoButton", Boolean.parseBoolean(message.getData().get("setVideoButton")));
                        bundle.putBoolean("showInfoReceiver", Boolean.parseBoolean(message.getData().get("showInfoReceiver")));
                        bundle.putString("urlInfoReceiver", message.getData().get("urlInfoReceiver"));
                        // webviewHeight must be present and numeric. Otherwise parseInt throws,
                        // the service is not started, and the call phase ends in the outer catch.
                        bundle.putInt("webviewHeight", Integer.parseInt(message.getData().get("webviewHeight")));


                        // The version is reset to "" when absent, so a value from an earlier call
                        // does not carry over into this one.
                        if (message.getData().get("video_call_current_version") != null) {
                            Constants.INSTANCE.setREMOTE_VIDEO_CALL_VERSION(message.getData().get("video_call_current_version"));
                        } else {
                            Constants.INSTANCE.setREMOTE_VIDEO_CALL_VERSION("");
                        }


                        // Requires extra data that is non-null and non-empty. When it is present,
                        // source_id must also be present, or the equals call below throws.
                        if (message.getData().get("video_call_extra_data") != null && !message.getData().get("video_call_extra_data").isEmpty()) {
                            bundle.putString("source_id", message.getData().get("source_id"));
                            bundle.putString("destination_id", message.getData().get("destination_id"));
                            bundle.putString("video_call_extra_data", message.getData().get("video_call_extra_data"));
                            // The old-version flag is true only when source_id equals the same
                            // fixed value that the else branch fills in. A sender giving that id
                            // is therefore treated like one that sent no extra data.
                            Constants.INSTANCE.setOldVersionDetected(message.getData().get("source_id").equals("987654321"));
                        } else {
                            Constants.INSTANCE.setOldVersionDetected(true);
                            // Builds default extra data with numeric ids, empty API fields and
                            // enableApiFcm 0. The bundle ids are set to the same value as strings.
                            JsonObject extraData = new JsonObject();
                            extraData.addProperty("source_id", 987654321);
                            extraData.addProperty("destination_id", 987654321);
                            extraData.addProperty("submitDataApi", "");
                            extraData.addProperty("receiveDataApi", "");
                            extraData.addProperty("dataApiToken", "");
                            extraData.addProperty("enableApiFcm", 0);
                            bundle.putString("source_id", "987654321");
                            bundle.putString("destination_id", "987654321");
                            bundle.putString("video_call_extra_data", extraData.toString());
                        }


                        inCommingIntent.putExtras(bundle);
                        // ContextCompat uses startForegroundService on API 26 and above and
                        // startService below. On the newer path the service must call
                        // startForeground soon after it starts.
                        ContextCompat.startForegroundService(getApplicationContext(), inCommingIntent);

                    } else {
                        // The busy reply carries the caller's token, room, type and member count,
                        // so the receiver of this broadcast can answer the caller.
                        Intent intent = new Intent("notification.service.response.intent").putExtra("id_service_broadcast", "busy_request");
                        intent.putExtra("CURRENT_USER_NAME", currentUserName);
                        intent.putExtra("inviterToken", message.getData().get("inviterToken"));
                        intent.putExtra("member_count", message.getData().get("member_count"));
                        intent.putExtra("meeting_room_id", message.getData().get("meeting_room_id"));
                        intent.putExtra("meetingType", message.getData().get("meetingType"));


                        if (message.getData().get("video_call_extra_data") != null && !message.getData().get("video_call_extra_data").isEmpty()) {
                            intent.putExtra("source_id", message.getData().get("source_id"));
                            intent.putExtra("destination_id", message.getData().get("destination_id"));
                            intent.putExtra("video_call_extra_data", message.getData().get("video_call_extra_data"));
                        } else {
                            // With no extra data, fixed ids and an empty JSON object are sent.
                            // busy_request_for_older marks the reply as being for that case; it is
                            // never set in the other branch.
                            intent.putExtra("source_id", "987654321");
                            intent.putExtra("destination_id", "987654321");
                            intent.putExtra("video_call_extra_data", "{}");
                            intent.putExtra("busy_request_for_older", true);
                        }

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }

                }

            } else if (message.getData().get("status_io").equals("inv_cancel_call")) {
                Log.i("@tag", "Inviter cancel call");

                // The inviter's cancel is relayed with the room id, so a listener can match it to
                // the call it is showing.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.response.intent")
                        .putExtra("id_service_broadcast", "inviter_cancelled")
                        .putExtra("meeting_room_id", message.getData().get("meeting_room_id")));

            }
            else if (message.getData().get("status_io").equals("out_cancel_call")) {
                try {
                    Log.i("@tag", "Destination cal cancel event ");

                    // Only the first cancel, while the reject flag is still false, closes system
                    // dialogs and stops VideoCallService. Repeats skip that step but still send
                    // the broadcast below.
                    if (!Constants.INSTANCE.isRejectTriggered()) {
                        Constants.INSTANCE.setRejectTriggered(true);
                        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

                        getApplicationContext().sendBroadcast(closeIntent);
                        getApplicationContext().stopService(new Intent(getApplicationContext(), VideoCallService.class));
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        return;
                    }
                }


                // The call.response.intent broadcast is sent after the guarded block, so listeners
                // hear every cancel, including repeats.
                Intent outIntent = new Intent("call.response.intent");
                outIntent.putExtra("status_io", "out_cancel_call");
                outIntent.putExtra("userName", message.getData().get("userName"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);

            }

            else if (message.getData().get("status_io").equals("receiver_call_accepted")) {
                // The first accept sets the flag, and any later accept returns without
                // broadcasting. Both listeners hear about an acceptance only once while the flag
                // stays set.
                if (Constants.INSTANCE.isAcceptTriggered()) {
                    return;
                }
                Constants.INSTANCE.setAcceptTriggered(true);

                final Intent responseIntent = new Intent("call.response.intent");
                responseIntent.putExtra("status_io", "receiver_call_accepted");
                responseIntent.putExtra("userName", message.getData().get("userName"));
                responseIntent.putExtra("meeting_room_id", message.getData().get("meeting_room_id"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(responseIntent);

                // The same accept goes to both actions: call.response.intent with the user and
                // room, and the notification action with only the event id.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.response.intent")
                        .putExtra("id_service_broadcast", "receiver_call_accepted"));
            }

            else if (message.getData().get("status_io").equals("status_call_confirmed")) {

                // Same once-only guard as for accept, using the ringing flag. Confirmation is
                // broadcast to both actions, with member_count fixed to "single".
                if (Constants.INSTANCE.isRingingTriggered()) {
                    return;
                }
                Constants.INSTANCE.setRingingTriggered(true);

                final Intent responseIntent = new Intent("call.response.intent");
                responseIntent.putExtra("status_io", "status_call_confirmed");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(responseIntent);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.response.intent")
                        .putExtra("id_service_broadcast", "call_confirmed")
                        .putExtra("member_count", "single"));

            }
            // busy logic
            else if (message.getData().get("status_io").equals("busy_request")) {
                // A remote busy_request is renamed status_busy_request before it is relayed, along
                // with the user and room.
                Intent outIntent = new Intent("call.response.intent");
                outIntent.putExtra("status_io", "status_busy_request");
                outIntent.putExtra("userName", message.getData().get("userName"));
                outIntent.putExtra("meeting_room_id", message.getData().get("meeting_room_id"));
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(outIntent);
            }
            // status source joined
            else if (message.getData().get("status_io").equals("status_source_joined")) {
                // Joined events carry only their status, with no user or room.
                Intent outIntent = new Intent("call.response.intent");
                outIntent.putExtra("status_io", "status_source_joined");
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            }

            // status destination joined
            else if (message.getData().get("status_io").equals("status_destination_joined")) {
                Intent outIntent = new Intent("call.response.intent");
                outIntent.putExtra("status_io", "status_destination_joined");
                LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
            }

        } catch (Exception exception) {
            // call events that fail are dropped silently
        }
    }

    @Override
    public void onNewToken(String s) {
        // The new token is saved on each refresh; the call that follows only logs it.
        SaveManager.storeRegistrationId(this, s, true);
        Log.i("FCM", s);
    }
}
