package com.rendatec.flame.imappcamerax

/**
 * What the capture screens need from the activity that hosts them (CameraXActivity): which
 * camera the caller asked for, and what to do with the picture once it is taken.
 */
interface ICameraXCallback {
    /** The caller's "camera" choice; "front" (any case) offers the lens switch. */
    fun GetCameraSwitch(): String?

    /** The host's check before a picture is kept; PhotoFragment keeps one through OnImageSave. */
    fun OnBeforeSave(imagePath: String)

    /** The user keeps the picture at imagePath. */
    fun OnImageSave(imagePath: String)

    /** Turns the picture file a quarter clockwise in place; false if it could not. */
    fun RotateImage(imagePath: String): Boolean
}
