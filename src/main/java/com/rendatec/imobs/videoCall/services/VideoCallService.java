/*
 * Runs one video call's ringing phase as a foreground service, for a call received ("incoming") or
 * placed ("outgoing") as chosen by the start bundle's common_service_status. Each path shows a
 * call notification, posts a disposition record (RINGING or CALLING) to a server endpoint and arms
 * a timeout that hangs up an unanswered call. A 5-second polling timer then reads the meeting's
 * disposition back from the server and turns BUSY, RINGING, ACCEPT and REJECT into local
 * broadcasts on "call.response.intent". The inner receiver listens on
 * "notification.service.response.intent" for events from the app and from the poller itself. State
 * is shared through the Constants singleton's trigger flags, which onCreate resets so each event
 * is reported once per service instance.
 */
package com.rendatec.imobs.videoCall.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rendatec.imobs.videoCall.R;
import com.rendatec.imobs.videoCall.Utils.DispositionTypes;
import com.rendatec.imobs.videoCall.Utils.HttpUtility;
import com.rendatec.imobs.videoCall.Utils.VersionTypes;
import com.rendatec.imobs.videoCall.ui.CallActivity;
import com.sample.jitsi.model.NotificationBody;
import com.sample.jitsi.model.NotificationData;
import com.sample.jitsi.model.Priority;
import com.sample.jitsi.model.UserList;
import com.sample.jitsi.utils.CommonUtils;
import com.sample.jitsi.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service only: onBind returns null, so callers drive it with startService-style intents
 * whose extras carry the call bundle.
 */
public class VideoCallService extends Service {

    /**
     * Static so other classes can ask whether a call is active; it is true from onCreate until
     * onDestroy.
     */
    public static boolean isRunning;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only hears events while the
     * service exists.
     */
    ServiceBroadcast serviceBroadcast;
    NotificationManager notificationManager;
    private String CHANNEL_ID = "VoipChannel";
    private String CHANNEL_NAME = "Imobi_call";
    /**
     * Holds whichever unanswered-call timeout the current path armed (30 s incoming, 34 s
     * outgoing); each start path cancels the old one before replacing it.
     */
    CountDownTimer callTimeoutTimer;
    /**
     * Per the Vibrator API, the first entry is an initial delay and the rest alternate vibrate and
     * pause lengths in milliseconds; startRingtone repeats it from index 0 until
     * vibrator.cancel().
     */
    long[] pattern = {0, 100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
    /**
     * Server request body built by the start path; the poller reads its receiveDataApi URL, and
     * polling is skipped while this is still null.
     */
    private JSONObject jsonData;
    /**
     * Sent as the meeting_id query parameter on every poll.
     */
    private String mMeetingRoomId;
    /**
     * Last non-empty extras bundle; kept across restarts so a redelivered start without extras
     * reuses it.
     */
    private Bundle data = null;
    /**
     * Chooses how a REJECT disposition is handled: the caller's service stops itself, the
     * receiver's service asks the UI to show that the inviter cancelled.
     */
    private boolean isThisInitiatorService = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing the shared trigger flags here lets the poller and receivers fire their one-time
        // broadcasts again for this new call.
        isRunning = true;
        Constants.INSTANCE.setRingingTriggered(false);
        Constants.INSTANCE.setAcceptTriggered(false);
        Constants.INSTANCE.setBusyTriggered(false);
        Constants.INSTANCE.setRejectTriggered(false);
        Constants.INSTANCE.setMeetingVisible(false);
        Constants.INSTANCE.setThisDeviceSuccessfullyJoinedInMeeting(false);

        serviceBroadcast = new ServiceBroadcast();
        // Only the app's local broadcasts reach this receiver; the poller also posts to this same
        // action, so polling results loop back through ServiceBroadcast.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(serviceBroadcast, new IntentFilter("notification.service.response.intent"));

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        try {
            // MediaPlayer.create returns null if the ringtone cannot be prepared; setLooping then
            // throws, the catch leaves mediaPlayer null, and later uses either null-check it or
            // swallow the exception.
            mediaPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Stops sound and vibration and cancels the call timeout before the player is released, so
        // no timer fires into a destroyed service.
        stopRingtone();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The poller runs on its own schedule and would keep hitting the server and broadcasting
        // after the service is gone if not cancelled here.
        pollingTimer.cancel();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(serviceBroadcast);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; in that case
        // the bundle from the previous start is reused.
        if (intent != null && intent.getExtras() != null) {
            data = intent.getExtras();
        }

        // If no bundle was ever received, data is null, the first getString throws, the catch
        // swallows it, and neither the call path nor polling starts.
        try {
            String COMMON_SERVICE_STATUS = data.getString("common_service_status");
            data.getString("userName");
            // Stored globally so the poller's broadcasts can attach the meeting id without access
            // to this bundle.
            Constants.INSTANCE.setCURRENT_MEETING_ID(data.getString("meeting_room_id"));

            turnScreenOn();
            int currentVersionCode = 0;
            {
                try {
                    // Falls back to 0 when package info cannot be read.
                    currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Constants.INSTANCE.setCURRENT_BUILD_NUMBER(currentVersionCode);

            // Any status other than these two values starts no call path, but polling is still
            // started below.
            if (COMMON_SERVICE_STATUS.equals("incoming")) {
                startIncomingService(data);
            } else if (COMMON_SERVICE_STATUS.equals("outgoing")) {
                startOutgoingService(data);
            }

            // Polling starts only after a path has stored jsonData; the start path's own
            // exceptions are caught inside it, except a missing user_tokens list, which reaches
            // this catch and skips polling.
            pollingTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    private void startIncomingService(Bundle data) {
        // For a received call the local user is the destination side of the call.
        Constants.INSTANCE.setCURRENT_USER_ID(data.getString("destination_id"));
        isThisInitiatorService = false;
        Constants.INSTANCE.setThisOutgoingVideoCall(false);


        Intent acceptIntent = new Intent(getBaseContext(), VideoCallReceiver.class);
        acceptIntent.putExtra("type", "ACCEPT_CALL");
        // The whole call bundle rides along so VideoCallReceiver can act on the call without this
        // service.
        acceptIntent.putExtra("data", data);
        acceptIntent.setAction("ACCEPT_CALL");

        Intent hangup_intent = new Intent(getBaseContext(), VideoCallReceiver.class);
        hangup_intent.putExtra("type", "REJECT_CALL");
        hangup_intent.putExtra("data", data);
        hangup_intent.putExtra("inviterToken", data.getString("inviterToken"));
        hangup_intent.setAction("REJECT_CALL");

        Intent intent = new Intent(getApplicationContext(), CallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("meetingType", data.getString("meetingType"));
        intent.putExtra("member_count", "single");
        intent.putExtra("meeting_room_id", data.getString("meeting_room_id"));
        mMeetingRoomId = data.getString("meeting_room_id");
        intent.putExtra("status_io", data.getString("status_io"));
        intent.putExtra("inviterToken", data.getString("inviterToken"));
        intent.putExtra("userName", data.getString("userName"));
        intent.putExtra("fcm_token", data.getString("fcm_token"));
        // This later putExtra replaces the "single" value put above with the bundle's
        // member_count.
        intent.putExtra("member_count", data.getString("member_count"));
        intent.putExtra("CURRENT_USER_NAME", data.getString("CURRENT_USER_NAME"));
        intent.putExtra("setVideoButton", data.getBoolean("setVideoButton"));
        intent.putExtra("setAudioButton", data.getBoolean("setAudioButton"));
        intent.putExtra("showInfoReceiver", data.getBoolean("showInfoReceiver"));
        intent.putExtra("webviewHeight", data.getInt("webviewHeight"));
        intent.putExtra("video_call_extra_data", data.getString("video_call_extra_data"));

        // Distinct request codes keep the accept, reject and open-call PendingIntents from
        // overwriting one another; FLAG_CANCEL_CURRENT makes each new call replace the previous
        // call's extras.
        PendingIntent acceptPending = PendingIntent.getBroadcast(getApplicationContext(), 577, acceptIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent hangupPending = PendingIntent.getBroadcast(getApplicationContext(), 677, hangup_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 777, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "imapp_voice_channel";
            CharSequence name = CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            mChannel.enableVibration(true);

            // Creating a channel whose id already exists is allowed, so this runs on every call
            // without error.
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(VideoCallService.this, "imapp_voice_channel");

        // The full-screen intent opens CallActivity over the lock screen. The Accept and Reject
        // actions go to VideoCallReceiver.
        Notification serviceNotification = notification
                .setSmallIcon(R.drawable.ic_call)
                .setContentTitle("Incoming Call")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent)
                .setContentText(data.getString("userName"))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .addAction(R.drawable.ic_call, "Accept", acceptPending)
                .setColor(Color.parseColor("#3F51B5"))
                .addAction(R.drawable.ic_call, "Reject", hangupPending)
                .setOngoing(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .build();

        // The same notification id is used by all three notification builders, so each later
        // startForeground replaces this notification rather than adding another.
        startForeground(120, serviceNotification);

        startRingtone();


        /////////////// Sending the ringing response to source ///////////////////////////
        ArrayList<String> sendTokens = new ArrayList<>();
        // The ringing confirmation goes only to the caller who invited this device.
        sendTokens.add(data.getString("inviterToken"));


        // A status-only payload: title and meeting fields are left empty, status is
        // "status_call_confirmed", and the call flags, ids and extra data are copied from the
        // bundle with this build's version id.
        NotificationBody notificationData = new NotificationBody(sendTokens, new NotificationData("", "", "", "", "", "", "status_call_confirmed", data.getString("member_count"), data.getBoolean("setVideoButton"), data.getBoolean("setAudioButton"), false, "", data.getInt("webviewHeight"), data.getString("source_id"), data.getString("destination_id"), data.getString("video_call_extra_data"), String.valueOf(VersionTypes.CURRENT_VERSION.getId()))
                , 1L, true, new Priority());

        try {
            // The auth key comes from the dataApiToken field inside the video_call_extra_data
            // JSON; if that string is not valid JSON or lacks the field, the catch skips the POST
            // and jsonData stays unset, so polling never sends requests.
            Constants.INSTANCE.setAuthKey(new JSONObject(data.getString("video_call_extra_data")).getString("dataApiToken"));
            JSONObject jsonData = CommonUtils.INSTANCE.generatePostData(notificationData, data, DispositionTypes.RINGING.getId());
            this.jsonData = jsonData;
            // No callback is passed, so the result of the RINGING post is not checked.
            HttpUtility.newRequest(jsonData.getString("submitDataApi"), HttpUtility.METHOD_POST, null, jsonData, notificationData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hangs up the incoming call if it is not answered in time
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        // Fires once after 30 seconds; ticks do nothing. On finish the UI is told the incoming
        // call was hung up and the service stops.
        callTimeoutTimer = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                Intent in = new Intent("call.response.intent");
                in.putExtra("status_io", "incoming_hangup_detect");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
                stopCallingService();
            }
        }.start();
    }

    private void startIncomingTimer() {

    }

    private void startOutgoingService(Bundle data) {
        String SOURCE_USER_ID = data.getString("source_id");
        // For a placed call the local user is the source side.
        Constants.INSTANCE.setCURRENT_USER_ID(SOURCE_USER_ID);
        mMeetingRoomId = data.getString("meeting_room_id");
        isThisInitiatorService = true;
        Constants.INSTANCE.setThisOutgoingVideoCall(true);

        Intent hangup_intent = new Intent(getBaseContext(), VideoCallReceiver.class);
        hangup_intent.putExtra("type", "HANGUP_CALL");
        hangup_intent.setAction("HANGUP_CALL");


        // Reuses request code 977 with the same action as updateOutgoingCallService, which cancels
        // and replaces this PendingIntent when the call becomes ongoing.
        PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), 977, hangup_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1079, new Intent(getBaseContext(), CallActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "imapp_voice_channel";
            CharSequence name = CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder notification = new NotificationCompat.Builder(VideoCallService.this, "imapp_voice_channel");

        Notification serviceNotification = notification.setSmallIcon(R.drawable.ic_call)
                .setContentTitle("Call in progress")


                .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MAX).setCategory(Notification.CATEGORY_CALL)
                .addAction(R.drawable.ic_call, "Hang Up", intent)

                .setOngoing(true)
                .setAutoCancel(true)
                .build();

        startForeground(120, serviceNotification);

        ArrayList<UserList> userTokens = new ArrayList<>();
        // The list of recipients' tokens from the start bundle; each entry's token becomes one
        // push target below.
        userTokens = (ArrayList<UserList>) data.getSerializable("user_tokens");
        ArrayList<String> sendTokens = new ArrayList<>();
        for (UserList userToken : userTokens) {
            sendTokens.add(userToken.getToken());
        }
        // Carries everything the receiving device needs to show and join the call, with status
        // "incoming" so its service takes the incoming path.
        NotificationData notificationData = new NotificationData(
                "Incoming call from " + data.getString("userName"),
                "Tap to open call",
                data.getString("meetingType"),
                data.getString("userName"),
                data.getString("fcm_token"),
                data.getString("meeting_room_id"),
                "incoming",
                data.getString("member_count"),
                data.getBoolean("setVideoButton"),
                data.getBoolean("setAudioButton"),
                data.getBoolean("showInfoReceiver"),
                data.getString("urlInfoReceiver"),
                data.getInt("webviewHeight"),
                data.getString("source_id"),
                data.getString("destination_id"),
                data.getString("video_call_extra_data"),
                String.valueOf(VersionTypes.CURRENT_VERSION.getId())
        );

        NotificationBody notificationBody = new NotificationBody(sendTokens, notificationData, 15L, true, new Priority());

        try {
            // The CALLING disposition is recorded first so the receiver's later RINGING or ACCEPT
            // can be read back by the poller.
            JSONObject jsonData = CommonUtils.INSTANCE.generatePostData(notificationBody, data, DispositionTypes.CALLING.getId());
            this.jsonData = jsonData;
            HttpUtility.newRequest(jsonData.getString("submitDataApi"), HttpUtility.METHOD_POST, null, jsonData, notificationBody, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hangs up the outgoing call if it is not answered in time
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
        // 34 seconds for an outgoing call; when the receiver reports ringing, ServiceBroadcast
        // restarts this timer, giving the callee a fresh 34 seconds from that moment.
        callTimeoutTimer = new CountDownTimer(34000, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.i("@tag", "From timer " + millisUntilFinished);
            }

            // Runs on the main thread, so showing the Toast here is allowed; the UI then gets
            // "hangup_detected" and the service stops.
            public void onFinish() {
                Toast.makeText(getApplicationContext(), "Call not answered", Toast.LENGTH_SHORT).show();
                Intent in = new Intent("call.response.intent");
                in.putExtra("status_io", "hangup_detected");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);

                stopCallingService();
            }
        }.start();
    }

    private void startRingtone() {
        try {
            if (vibrator.hasVibrator()) {
                // Repeat index 0 loops the whole pattern indefinitely; stopRingtone's cancel is
                // the only way it ends.
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Exceptions are ignored so a missing ringtone never blocks the call notification;
            // vibration still runs.
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }


    // Polls the meeting state from the server
    CountDownTimer pollingTimer = new CountDownTimer(90000, 5000) {
        public void onTick(long millisUntilFinished) {
            try {

                HashMap<String, String> getDataParams1 = new HashMap<>();
                getDataParams1.put("meeting_id", mMeetingRoomId);

                // Polling is skipped while an older peer version has been flagged, and until a
                // start path has stored the request body with its receiveDataApi URL.
                if (!Constants.INSTANCE.getOldVersionDetected() && jsonData != null) {
                    HttpUtility.newRequest(jsonData.getString("receiveDataApi"), HttpUtility.METHOD_GET, getDataParams1, null, null, new HttpUtility.Callback() {
                        @Override
                        public void OnSuccess(String response) {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                // getString throws if meeting_id is absent, which the
                                // JSONException catch turns into a skipped tick rather than a
                                // crash.
                                if (jsonObject.getString("meeting_id") != null) {
                                    final int disposition = jsonObject.getInt("disposition");
                                    final boolean is_SourceJoined = jsonObject.getBoolean("is_SourceJoined");
                                    final boolean is_DestinationJoined = jsonObject.getBoolean("is_DestinationJoined");
                                    jsonObject.getInt("meetingJoinCount");
                                    Log.i("@tag3", ">>>Get api called isThisInitiatorService " + isThisInitiatorService + " is_DestinationJoined " + is_DestinationJoined + " is_SourceJoined " + is_SourceJoined);

                                    // Branches are matched against DispositionTypes ids; a
                                    // disposition matching none of them, such as CALLING, changes
                                    // nothing and polling continues.
                                    if (disposition == DispositionTypes.BUSY.getId()) {
                                        //////////////////// Hanging up as the call is busy //////////////////
                                        Log.i("@tag", "Disposition BUSY found");


                                        Intent intent = new Intent("call.response.intent");
                                        intent.putExtra("status_io", "status_busy_request");
                                        intent.putExtra("userName", Constants.INSTANCE.getCURRENT_RECEIVER_USER_NAME());
                                        intent.putExtra("meeting_room_id", Constants.INSTANCE.getCURRENT_MEETING_ID());
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                        // BUSY ends polling, but the service itself keeps running
                                        // until the timeout, a terminate event or onDestroy stops
                                        // it.
                                        pollingTimer.cancel();


                                    } else if (disposition == DispositionTypes.RINGING.getId()) {
                                        //////////////////// Receiver's device is ringing //////////////////
                                        if (!Constants.INSTANCE.isRingingTriggered()) {
                                            Constants.INSTANCE.setRingingTriggered(true);

                                            Intent intent = new Intent("call.response.intent");
                                            intent.putExtra("status_io", "status_call_confirmed");
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                                            // This is a broadcast for internal application. not to inform interface (External clients)
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.response.intent").putExtra("id_service_broadcast", "call_confirmed").putExtra("member_count", "single"));

                                        }
                                        Log.i("@tag", "Disposition ringing found");
                                    } else if (disposition == DispositionTypes.ACCEPT.getId()) {
                                        //////////////////// User Accepted the meeting //////////////////
                                        if (!Constants.INSTANCE.isAcceptTriggered()) {
                                            Constants.INSTANCE.setAcceptTriggered(true);

                                            Intent intent = new Intent("call.response.intent");
                                            intent.putExtra("status_io", "receiver_call_accepted");
                                            intent.putExtra("userName", Constants.INSTANCE.getCURRENT_RECEIVER_USER_NAME());
                                            intent.putExtra("meeting_room_id", Constants.INSTANCE.getCURRENT_MEETING_ID());
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                                            // This is a broadcast for internal application. not to inform interface (External clients)
                                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notification.service.response.intent").putExtra("id_service_broadcast", "receiver_call_accepted"));
                                        }
                                        Log.i("@tag", "Disposition Accept found ");
                                    } else if (disposition == DispositionTypes.REJECT.getId()) {
                                        //////////////////// Hanging up as the call is rejected //////////////////
                                        Log.i("@tag", "Disposition reject found");

                                        Log.i("@tag", "isThisInitiatorService " + isThisInitiatorService + " isRejectTriggered " + Constants.INSTANCE.isRejectTriggered());


                                        // The flag and the cancel below make REJECT handled on a
                                        // single poll even if a response arrives after the timer
                                        // was cancelled.
                                        if (!Constants.INSTANCE.isRejectTriggered()) {
                                            Constants.INSTANCE.setRejectTriggered(true);

                                            if (!isThisInitiatorService) {
                                                ///////////////////// Inform UI to show inviter got cancelled //////////////////////
                                                Log.i("@tag", "inviter_cancelled from get api");

                                                Intent intent = new Intent("notification.service.response.intent");
                                                intent.putExtra("id_service_broadcast", "inviter_cancelled");
                                                intent.putExtra("meeting_room_id", Constants.INSTANCE.getCURRENT_MEETING_ID());
                                                // Routed through ServiceBroadcast so the meeting id
                                                // is checked against this service's own bundle
                                                // before the UI is told and the service stops.
                                                LocalBroadcastManager.getInstance(VideoCallService.this.getApplicationContext()).sendBroadcast(intent);
                                            } else {
                                                try {
                                                    // Stopping the service runs onDestroy's cleanup; the
                                                    // broadcast below is still sent afterwards from this
                                                    // callback.
                                                    getApplicationContext().stopService(new Intent(getApplicationContext(), VideoCallService.class));
                                                } catch (Exception ignored) {

                                                }

                                                Intent intent = new Intent("call.response.intent");
                                                intent.putExtra("status_io", "out_cancel_call");
                                                intent.putExtra("userName", Constants.INSTANCE.getCURRENT_RECEIVER_USER_NAME());
                                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                            }

                                        }
                                        pollingTimer.cancel();

                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnError(int statusCode, String message) {
                            // Failures are only logged; the next tick simply tries again.
                            Log.i("@tag", "Get api failed " + message);
                        }
                    });
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.d("@tag", e1.toString());
            }
        }

        public void onFinish() {
        }
    };

    class ServiceBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("@tag", "From busy");
            Log.i("@tag", "From busy SOURCE_USER_ID " + intent.getStringExtra("source_id") + " DESTINATION_USER_ID " + intent.getStringExtra("destination_id"));


            // Dispatches on id_service_broadcast; ongoing_event and terminate_event come from
            // elsewhere in the app, while call_confirmed, receiver_call_accepted and
            // inviter_cancelled are also posted by the poller.
            if (intent.getStringExtra("id_service_broadcast").equals("ongoing_event")) {
                updateOutgoingCallService();

            } else if (intent.getStringExtra("id_service_broadcast").equals("terminate_event")) {
                stopCallingService();
            } else {
                if (intent.getStringExtra("id_service_broadcast").equals("call_confirmed")) {
                    if (callTimeoutTimer != null) {

                        // Restarting a CountDownTimer begins a new full countdown, so a confirmed
                        // single-member call gets a fresh timeout; other member counts keep the
                        // original deadline.
                        if (intent.getStringExtra("member_count").equals("single")) {
                            callTimeoutTimer.cancel();
                            callTimeoutTimer.start();
                        }
                    }
                } else if (intent.getStringExtra("id_service_broadcast").equals("receiver_call_accepted")) {
                    if (callTimeoutTimer != null) {
                        // Once accepted the call must not time out, so the timer is only
                        // cancelled, not restarted.
                        callTimeoutTimer.cancel();
                    }
                } else if (intent.getStringExtra("id_service_broadcast").equals("busy_request")) {
                    // Tells the inviter this device is busy; values come from the broadcast's
                    // extras rather than the service bundle, with call flags off and the version
                    // id appended.
                    NotificationData notificationData = new NotificationData("", "", intent.getStringExtra("meetingType"), intent.getStringExtra("CURRENT_USER_NAME"), "", intent.getStringExtra("meeting_room_id"), "busy_request", intent.getStringExtra("member_count"), false, false, false, "", 50, intent.getStringExtra("source_id"), intent.getStringExtra("destination_id"), intent.getStringExtra("video_call_extra_data"), String.valueOf(VersionTypes.CURRENT_VERSION.getId()));
                    ArrayList<String> sendTokens = new ArrayList<>();
                    sendTokens.add(intent.getStringExtra("inviterToken"));
                    try {
                        NotificationBody notificationBody = new NotificationBody(sendTokens, notificationData, 1L, true, new Priority());
                        // Newer peers get the BUSY disposition posted to the server for their
                        // poller to read; peers flagged as older get the body as a direct FCM push
                        // serialized with Gson.
                        if (!intent.getBooleanExtra("busy_request_for_older", false)) {
                            JSONObject submitBody = CommonUtils.INSTANCE.generatePostData(notificationBody, intent.getExtras(), DispositionTypes.BUSY.getId());
                            HttpUtility.newRequest(submitBody.getString("submitDataApi"), HttpUtility.METHOD_POST, null, submitBody, notificationBody, null);
                        } else {
                            Gson gson = new Gson();
                            CommonUtils.INSTANCE.send_FCM_Notification(gson.toJson(notificationBody));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getStringExtra("id_service_broadcast").equals("inviter_cancelled")) {
                    // Compares against this service's own meeting id so a cancel for a different
                    // meeting does not end this call.
                    if (intent.getStringExtra("meeting_room_id").equals(data.getString("meeting_room_id"))) {
                        Intent responseIntent = new Intent("call.response.intent");
                        responseIntent.putExtra("status_io", "inviter_cancelled");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(responseIntent);
                        stopCallingService();
                    }
                }
            }

        }
    }

    /**
     * Called when the call goes live: silences the ringtone, which also cancels the timeout, and
     * swaps the foreground notification for one with a Hang Up action and a tap that opens
     * CallActivity.
     */
    private void updateOutgoingCallService() {
        stopRingtone();
        Intent hangup_intent = new Intent(getBaseContext(), VideoCallReceiver.class);
        hangup_intent.putExtra("type", "HANGUP_CALL");
        hangup_intent.setAction("HANGUP_CALL");


        Intent fullScreenIntent = new Intent(getBaseContext(), CallActivity.class);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 1004,
                fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        PendingIntent intent = PendingIntent.getBroadcast(getApplicationContext(), 977, hangup_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "imapp_voice_channel";
            CharSequence name = CHANNEL_NAME;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);


            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);
        }


        NotificationCompat.Builder notification = new NotificationCompat.Builder(VideoCallService.this, "imapp_voice_channel");

        Notification serviceNotification = notification.setSmallIcon(R.drawable.ic_call)
                .setContentTitle("Call in progress")


                .setContentIntent(fullScreenPendingIntent).setPriority(NotificationCompat.PRIORITY_MAX).setCategory(Notification.CATEGORY_CALL)
                .addAction(R.drawable.ic_call, "Hang Up", intent)

                .setOngoing(true)
                .setAutoCancel(true)
                .build();

        // Same id 120 as the ringing notification, so this replaces it in place.
        startForeground(120, serviceNotification);
    }

    private void turnScreenOn() {
        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
            boolean isScreenOn = false;
            // isInteractive exists from API 20; older devices use the earlier isScreenOn call.
            if (Build.VERSION.SDK_INT >= 20) {
                isScreenOn = powerManager.isInteractive();
            } else {
                isScreenOn = powerManager.isScreenOn();
            }

            if (!isScreenOn) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; the 3000 ms
                // timeout releases it automatically, so nothing else has to release it.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
                wakeLock.acquire(3000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopCallingService() {
        // Polling is cancelled at once because stopSelf only asks the system to stop the service;
        // onDestroy runs later and does the remaining cleanup.
        pollingTimer.cancel();
        stopSelf();
    }

    private void stopRingtone() {
        try {
            if (mediaPlayer != null) {
                // Checked for null because player creation may have failed in onCreate.
                mediaPlayer.stop();
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Cancelling the timeout here means any path that silences the ring, including an ongoing
        // call and onDestroy, also stops the automatic hang-up.
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
        }
    }


}
