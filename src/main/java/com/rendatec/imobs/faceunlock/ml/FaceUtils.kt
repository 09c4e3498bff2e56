package com.rendatec.imobs.faceunlock.ml

import android.graphics.Bitmap
import android.graphics.Rect

object FaceUtils {

    /** The part of the bitmap inside rect, which must lie within the bitmap. */
    @JvmStatic
    fun crop(bitmap: Bitmap, rect: Rect): Bitmap =
        Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
}
