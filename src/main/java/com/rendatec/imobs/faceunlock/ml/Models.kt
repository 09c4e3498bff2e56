package com.rendatec.imobs.faceunlock.ml

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Color
import org.tensorflow.lite.Interpreter
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The TensorFlow Lite model fileName from the app's assets, or null when the assets hold no such file. */
internal fun loadModel(assets: AssetManager, fileName: String): Interpreter? {
    if (assets.list("")?.contains(fileName) != true) return null
    val bytes = assets.open(fileName).use { it.readBytes() }
    val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
    buffer.put(bytes).rewind()
    return Interpreter(buffer)
}

/** The bitmap scaled to width x height as [row][column][r, g, b], each channel mapped to (c - 127.5) / 128. */
internal fun normalizedPixels(bitmap: Bitmap, width: Int, height: Int): Array<Array<FloatArray>> {
    val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
    val pixels = IntArray(width * height)
    scaled.getPixels(pixels, 0, width, 0, 0, width, height)
    return Array(height) { y ->
        Array(width) { x ->
            val p = pixels[y * width + x]
            floatArrayOf((Color.red(p) - 127.5f) / 128f, (Color.green(p) - 127.5f) / 128f, (Color.blue(p) - 127.5f) / 128f)
        }
    }
}
