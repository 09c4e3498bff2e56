package com.rendatec.imobs.faceunlock.ml

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import kotlin.math.atan2

object Align {

    /**
     * Rotates the image about the midpoint of the eyes (landmarks 0 and 1) so that the eyes lie on
     * a horizontal line. The result is as large as the rotated image's bounds.
     */
    @JvmStatic
    fun face_align(bitmap: Bitmap, landmark: Array<Point>): Bitmap {
        val leftEye = landmark[0]
        val rightEye = landmark[1]
        val angle = Math.toDegrees(
            atan2((rightEye.y - leftEye.y).toDouble(), (rightEye.x - leftEye.x).toDouble())
        ).toFloat()
        val matrix = Matrix()
        matrix.postRotate(-angle, (leftEye.x + rightEye.x) / 2f, (leftEye.y + rightEye.y) / 2f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
