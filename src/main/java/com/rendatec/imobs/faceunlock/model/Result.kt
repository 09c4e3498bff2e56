package com.rendatec.imobs.faceunlock.model

import android.graphics.Bitmap

/**
 * Outcome of one face operation: status is Constants.STATUS_SUCCESS or STATUS_FAILED; on success
 * faceBitmap is the cropped face and faceIdArray its embedding. faceIndex counts the faces taken
 * before this one.
 */
class Result(
    var status: String,
    var message: String,
    val faceIndex: Int = 0,
    var faceBitmap: Bitmap? = null,
    var faceIdArray: FloatArray? = null
)
