package com.sample.jitsi.model

import com.google.gson.annotations.SerializedName

/**
 * The FCM send body for one call message. CommonUtils.generatePostData sends it to the call
 * server as "FCMData" without registration_ids. Time to live is in seconds: invitations live 15 s,
 * call-state replies 1 s.
 */
data class NotificationBody(
    @SerializedName("registration_ids")
    var registration_ids: ArrayList<String>,

    @SerializedName("data")
    var data: NotificationData,

    @SerializedName("time_to_live")
    var time_to_live: Long = 1L,

    @SerializedName("content_available")
    var content_available: Boolean = true,

    @SerializedName("android")
    var android: Priority = Priority()
)
