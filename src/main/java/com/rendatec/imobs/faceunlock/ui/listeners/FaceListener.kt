/*
 * Contract for reporting a finished face registration, with id and path, or a successful unlock.
 */
package com.rendatec.imobs.faceunlock.ui.listeners

interface FaceListener {
    fun onFaceRegistrationSuccess(faceId: String, facePath: String)
    fun onFaceUnlockSuccess()
}
