/*
 * Carries the fields of a video call notification as a Gson-mapped data class, where each property
 * is read from or written to the JSON key named in its SerializedName annotation.
 */
package com.sample.jitsi.model

import com.google.gson.annotations.SerializedName
import com.rendatec.imobs.videoCall.Utils.VersionTypes

/**
 * Two JSON keys differ from their property names: meeting_type maps to meetingType and fcm_token
 * to inviterToken. Kotlin defaults exist only for the three flags (false), urlInfoReceiver
 * (empty), webviewHeight (500) and videoCallVersion, which is the id of
 * VersionTypes.CURRENT_VERSION as a string.
 */
data class NotificationData(
    @SerializedName("title")
    var title: String,

    @SerializedName("body")
    var body: String,

    @SerializedName("meetingType")
    var meeting_type: String,

    @SerializedName("userName")
    var userName: String,

    @SerializedName("inviterToken")
    var fcm_token: String,

    @SerializedName("meeting_room_id")
    var meeting_room_id: String,

    @SerializedName("status_io")
    var status_io: String,

    @SerializedName("member_count")
    var member_count: String,

    @SerializedName("setVideoButton")
    var setVideoButton: Boolean = false,

    @SerializedName("setAudioButton")
    var setAudioButton: Boolean = false,

    @SerializedName("showInfoReceiver")
    var showInfoReceiver: Boolean = false,

    @SerializedName("urlInfoReceiver")
    var urlInfoReceiver: String = "",

    @SerializedName("webviewHeight")
    var webviewHeight: Int = 500,

    @SerializedName("source_id")
    var source_id: String,

    @SerializedName("destination_id")
    var destination_id: String,

    @SerializedName("video_call_extra_data")
    var video_call_extra_data: String,

    @SerializedName("video_call_current_version")
    var videoCallVersion: String = VersionTypes.CURRENT_VERSION.id.toString(),


    )
