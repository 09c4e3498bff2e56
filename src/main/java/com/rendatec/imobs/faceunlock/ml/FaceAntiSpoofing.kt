package com.rendatec.imobs.faceunlock.ml

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.abs

/**
 * Spoof checks on a cropped face. Only the blur check is used: a photo of a screen or a print held
 * to the camera is usually blurred, and a blurred face has few sharp edges.
 */
class FaceAntiSpoofing(assetManager: AssetManager) {

    /**
     * Blur score: the face is scaled to 256x256 and turned grey, and the score is the number of
     * pixels where the 3x3 Laplacian [0 1 0; 1 -4 1; 0 1 0] is stronger than LAPLACE_THRESHOLD.
     * The caller takes a score of 1000 or more as a real face.
     */
    fun laplacian(bitmap: Bitmap): Int {
        val scaled = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true)
        val pixels = IntArray(SIZE * SIZE)
        scaled.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE)
        val grey = IntArray(pixels.size) {
            val p = pixels[it]
            (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
        }
        var score = 0
        for (y in 1 until SIZE - 1) {
            for (x in 1 until SIZE - 1) {
                val i = y * SIZE + x
                val value = grey[i - SIZE] + grey[i + SIZE] + grey[i - 1] + grey[i + 1] - 4 * grey[i]
                if (abs(value) > LAPLACE_THRESHOLD) score++
            }
        }
        return score
    }

    companion object {
        private const val SIZE = 256
        private const val LAPLACE_THRESHOLD = 50
    }
}
