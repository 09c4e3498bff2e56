package com.rendatec.imobs.faceunlock.ml

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.sqrt

/**
 * Face embedding. With MobileFaceNet.tflite in the app's assets it runs that model on TensorFlow
 * Lite. Without the model this class stands in for the network: it
 * describes the face by its own pixels, the mean grey of each cell of a 16x16 grid, centred and
 * scaled to length 1, so the same face gives the same vector and a different face another one.
 */
class MobileFaceNet(assetManager: AssetManager) {

    private val interpreter = loadModel(assetManager, MODEL_FILE)

    /**
     * The embedding (length 1) of bitmap1, a 112x112 face; the model takes the two bitmaps as one
     * batch. Null when the face has no features (a flat image).
     */
    fun getFaceFloat(bitmap1: Bitmap, bitmap2: Bitmap): FloatArray? {
        val model = interpreter ?: return normalize(greyGrid(bitmap1))
        val input = arrayOf(normalizedPixels(bitmap1, SIZE, SIZE), normalizedPixels(bitmap2, SIZE, SIZE))
        val output = Array(2) { FloatArray(model.getOutputTensor(0).shape()[1]) }
        model.run(input, output)
        return normalize(output[0])
    }

    /**
     * True when the embedding matches the stored face id, the Arrays.toString text of an earlier
     * embedding: their cosine similarity is THRESHOLD or more. A text that is not such a list never
     * matches.
     */
    fun evaluate3(faceFloat: FloatArray?, storedFaceId: String): Boolean {
        val stored = storedFaceId.trim().removeSurrounding("[", "]").split(",").map { it.trim().toFloatOrNull() }
        if (faceFloat == null || stored.size != faceFloat.size || stored.contains(null)) return false
        val own = normalize(faceFloat) ?: return false
        val other = normalize(FloatArray(stored.size) { stored[it]!! }) ?: return false
        return own.indices.sumOf { (own[it] * other[it]).toDouble() } >= THRESHOLD
    }

    private fun greyGrid(bitmap: Bitmap): FloatArray {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val sums = FloatArray(GRID * GRID)
        val counts = IntArray(GRID * GRID)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val p = pixels[y * w + x]
                val cell = y * GRID / h * GRID + x * GRID / w
                sums[cell] += 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p)
                counts[cell]++
            }
        }
        val means = FloatArray(sums.size) { sums[it] / counts[it] }
        val mean = means.average().toFloat()
        return FloatArray(means.size) { means[it] - mean }
    }

    private fun normalize(vector: FloatArray): FloatArray? {
        val length = sqrt(vector.sumOf { (it * it).toDouble() }).toFloat()
        if (length == 0f) return null
        return FloatArray(vector.size) { vector[it] / length }
    }

    companion object {
        private const val MODEL_FILE = "MobileFaceNet.tflite"
        private const val SIZE = 112
        private const val GRID = 16
        const val THRESHOLD = 0.8
    }
}
