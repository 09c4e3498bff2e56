/*
 * Gathers the string keys and mutable call state that the rest of the program shares through one
 * singleton object. The const values name intent actions, stored or passed keys and remote message
 * payload fields, so the code that writes a value and the code that reads it must use the same
 * constant. The var fields are process-wide flags and identifiers for the current video call. Any
 * class can read or overwrite them, with no locking, so each holds whatever was written last. The
 * remoteMessageHeaders getter builds the HTTP headers for outgoing remote messages from constants
 * further down.
 */
package com.sample.jitsi.utils

import java.util.HashMap

object Constants {

    const val BROADCAST_SERVICE_RESPONSE_INTENT = "notification.service.response.intent"
    const val BROADCAST_CALL_RESPONSE_INTENT = "call.response.intent"
    const val BROADCAST_ATTACHMENT_RESPONSE = "broadcast.attachment.response.intent"
    const val BROADCAST_ATTACHMENT_RESPONSE_CALLBACK = "broadcast.attachment.response.callback.intent"
    const val USER_DOCUMENT_ID = "doc_id"

    const val STATUS_SERVICE_BROADCAST = "id_service_broadcast"

    const val STATUS_SCREEN_SHOT = "isScreenShot"

    const val STATUS_SCREEN_SHOT_SIZE = "isScreenShotSize"

    const val STATUS_COMMON_SERVICE = "common_service_status"

    const val DISPLAY_USER_NAME = "CURRENT_USER_NAME"

    /**
     * This is a getter, so each read builds a new map, and entries a caller adds never show up in
     * later reads. The Authorization value is the literal prefix key= followed by FCM_SERVER_KEY.
     * The content type is always JSON. Using constants declared lower in the object works because
     * const values are inlined at compile time.
     */
    val remoteMessageHeaders: HashMap<String, String>
        get() {
            val headers = HashMap<String, String>()
            headers[REMOTE_MESSAGE_AUTHORIZATION] = "key=$FCM_SERVER_KEY"
            headers[REMOTE_MESSAGE_CONTENT_TYPE] = "application/json"
            return headers
        }

    var oldVersionDetected = false
    /**
     * These start as empty strings rather than null, so readers must treat an empty value as not
     * yet set.
     */
    var VIDEO_CALL_MEETING_ID: String = ""
    var VIDEO_CALL_START_TIME: String = ""
    var VIDEO_CALL_END_TIME: String = ""
    var CURRENT_MEETING_ID: String = ""
    var isThisOutgoingVideoCall = false

    var CURRENT_BUILD_NUMBER = 0
    var REMOTE_VIDEO_CALL_VERSION = ""

    /**
     * These are four independent flags, one per call response. Nothing in this object keeps them
     * mutually exclusive or resets them to false.
     */
    var isBusyTriggered = false
    var isRingingTriggered = false
    var isRejectTriggered = false
    var isAcceptTriggered = false

    const val COLLECTION_USERS = "Users"

    const val REMOTE_MSG_REGISTRATION_IDS = "registration_ids"
    const val REMOTE_MSG_INVITER_TOKEN = "inviterToken"
    const val REMOTE_MSG_MEETING_TYPE = "meetingType"

    const val USERNAME = "userName"
    const val FIREBASE_AUTH_TOKEN = "fcm_token"
    const val INFO_URL_INITIATOR = "urlInfoInitiator"
    const val INFO_URL_RECEIVER = "urlInfoReceiver"

    const val WEBVIEW_HEIGHT = "webviewHeight"

    const val STATUS_SET_VIDEO_BUTTON = "setVideoButton"
    const val STATUS_SET_AUDIO_BUTTON = "setAudioButton"

    const val IS_LOGGED_IN = "isLogged"


    const val STATUS_SHOW_INFO_BUTTON_INITIATOR = "showInfoInitiator"
    const val STATUS_SHOW_INFO_BUTTON_RECEIVER = "showInfoReceiver"

    const val ENABLE_API_FCM = "enableApiFcm"
    const val SUBMIT_DATA_API = "submitDataApi"
    const val RECEIVE_DATA_API = "receiveDataApi"
    const val DATA_API_TOKEN = "dataApiToken"


    const val REMOTE_MSG_DATA = "data"
    const val REMOTE_MSG_TYPE = "type"
    const val REMOTE_MESSAGE_AUTHORIZATION = "Authorization"
    const val REMOTE_MESSAGE_CONTENT_TYPE = "Content-Type"

    const val DESTINATION_USER_ID = "destination_id"
    const val SOURCE_USER_ID = "source_id"
    const val STATUS_SOURCE_MEETING_JOINED = "status_source_joined"
    const val STATUS_DESTINATION_MEETING_JOINED = "status_destination_joined"

    const val STATUS_CALL_CONFIRMED = "status_call_confirmed"

    const val VIDEO_CALL_CURRENT_VERSION = "video_call_current_version"
    const val STATUS_INCOMING_OUTGOING = "status_io"
    const val STATUS_INVITER_CALL_CANCELLED = "inv_cancel_call"
    const val STATUS_DESTINATION_CALL_CANCELLED = "out_cancel_call"
    const val STATUS_RECEIVER_CALL_ACCEPTED = "receiver_call_accepted"
    const val STATUS_BUSY_REQUEST = "status_busy_request"

    const val CALL_MEETING_ROOM_ID = "meeting_room_id"
    const val CALL_MEMBERS_COUNT = "member_count"
    const val CALL_USER_LIST_DATA = "user_tokens"

    var CURRENT_RECEIVER_USER_NAME = ""
    var CURRENT_USER_ID = ""
    var isMeetingVisible = false
    var isThisDeviceSuccessfullyJoinedInMeeting = false

    const val VIDEO_CALL_JSON_DATA = "video_call_extra_data"


    const val PREFS_NAME = "GCM_DEMO"

    /**
     * authKey starts empty and is not read by remoteMessageHeaders, which takes FCM_SERVER_KEY
     * instead.
     */
    var authKey = ""
    const val FCM_SERVER_KEY =
        "YOUR_FCM_SERVER_KEY"

    const val VIDEO_CALL_START_FIELD = "videoCallStartField"
    const val VIDEO_CALL_END_FIELD = "videoCallEndField"
}
