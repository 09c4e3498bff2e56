/*
 * Shared fragment tags, status strings and a request code. The modes are strings so they fit the
 * String "mode" extra that FaceRegisterActivity reads.
 */
package com.rendatec.imobs.faceunlock.util

object Constants {
    const val FRAGMENT_FACE_REGISTER = "fragment_face_register"
    const val FRAGMENT_FACE_UNLOCK="fragment_face_unlock"
    const val REQUEST_CODE_PERMISSIONS = 10

    const val STATUS_SUCCESS = "status_success"
    const val STATUS_FAILED = "status_failed"

    const val MODE_GENERATE_FACE_ID_ACTIVITY = "0"
    const val MODE_FACE_UNLOCK_ACTIVITY = "1"

    const val MODE_FACE_UNLOCK_DIALOG = "2"
    const val MODE_GENERATE_FACE_ID_DIALOG = "3"

}
