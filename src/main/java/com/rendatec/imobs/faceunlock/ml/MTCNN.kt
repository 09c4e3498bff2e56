package com.rendatec.imobs.faceunlock.ml

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import org.tensorflow.lite.Interpreter
import java.util.Vector

/**
 * Face detector. With pnet.tflite, rnet.tflite and onet.tflite in the app's assets it runs the
 * three MTCNN stages on TensorFlow Lite (NHWC input scaled to (c - 127.5) / 128; outputs: face
 * probability, box offsets relative to the box size and, for the last stage, five landmarks as
 * x1..x5, y1..y5 relative to the box). Without these models this class
 * stands in for the network: it takes the face as the block of skin-coloured pixels in the image,
 * with the landmarks at their usual places in that box.
 */
class MTCNN(assetManager: AssetManager) {

    private val pnet = loadModel(assetManager, "pnet.tflite")
    private val rnet = loadModel(assetManager, "rnet.tflite")
    private val onet = loadModel(assetManager, "onet.tflite")

    /** The faces at least minFaceSize pixels wide, best first. */
    fun detectFaces(bitmap: Bitmap, minFaceSize: Int): Vector<Box> {
        if (pnet == null || rnet == null || onet == null) return detectBySkin(bitmap, minFaceSize)
        val candidates = proposals(bitmap, minFaceSize, pnet).onEach { it.toSquareShape() }
        val refined = refine(bitmap, candidates, rnet, 24).onEach { it.toSquareShape() }
        return Vector(refine(bitmap, refined, onet, 48))
    }

    private fun proposals(bitmap: Bitmap, minFaceSize: Int, model: Interpreter): List<Box> {
        val found = ArrayList<Box>()
        var scale = 12f / minFaceSize
        while (minOf(bitmap.width, bitmap.height) * scale >= 12) {
            val w = (bitmap.width * scale).toInt()
            val h = (bitmap.height * scale).toInt()
            model.resizeInput(0, intArrayOf(1, h, w, 3))
            model.allocateTensors()
            val shape = model.getOutputTensor(0).shape()
            val prob = arrayOf(Array(shape[1]) { Array(shape[2]) { FloatArray(2) } })
            val reg = arrayOf(Array(shape[1]) { Array(shape[2]) { FloatArray(4) } })
            model.runForMultipleInputsOutputs(arrayOf<Any>(arrayOf(normalizedPixels(bitmap, w, h))), mapOf<Int, Any>(0 to prob, 1 to reg))
            val atScale = ArrayList<Box>()
            for (y in 0 until shape[1]) {
                for (x in 0 until shape[2]) {
                    if (prob[0][y][x][1] < PNET_THRESHOLD) continue
                    val cell = Box((2 * x / scale).toInt(), (2 * y / scale).toInt(),
                        ((2 * x + 12) / scale).toInt(), ((2 * y + 12) / scale).toInt())
                    atScale += regress(cell, reg[0][y][x], prob[0][y][x][1])
                }
            }
            found += nms(atScale, 0.5f)
            scale *= 0.709f
        }
        return nms(found, 0.7f)
    }

    /** Runs the RNet (24) or ONet (48) stage on the candidates; ONet also gives the landmarks. */
    private fun refine(bitmap: Bitmap, boxes: List<Box>, model: Interpreter, size: Int): List<Box> {
        if (boxes.isEmpty()) return boxes
        val input = Array(boxes.size) { i ->
            val patch = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            Canvas(patch).drawBitmap(bitmap, boxes[i].transform2Rect(), Rect(0, 0, size, size), null)
            normalizedPixels(patch, size, size)
        }
        val prob = Array(boxes.size) { FloatArray(2) }
        val reg = Array(boxes.size) { FloatArray(4) }
        val marks = Array(boxes.size) { FloatArray(10) }
        val outputs = hashMapOf<Int, Any>(0 to prob, 1 to reg)
        if (model.outputTensorCount > 2) outputs[2] = marks
        model.runForMultipleInputsOutputs(arrayOf<Any>(input), outputs)
        val kept = boxes.indices.filter { prob[it][1] >= STAGE_THRESHOLD }.map { i ->
            val b = boxes[i]
            regress(b, reg[i], prob[i][1]).apply {
                landmark = Array(5) { k ->
                    Point(b.box[0] + (marks[i][k] * b.width()).toInt(), b.box[1] + (marks[i][k + 5] * b.height()).toInt())
                }
            }
        }
        return nms(kept, 0.7f)
    }

    private fun regress(b: Box, offsets: FloatArray, score: Float) = Box(
        b.box[0] + (offsets[0] * b.width()).toInt(), b.box[1] + (offsets[1] * b.height()).toInt(),
        b.box[2] + (offsets[2] * b.width()).toInt(), b.box[3] + (offsets[3] * b.height()).toInt(), score
    )

    private fun nms(boxes: List<Box>, overlap: Float): List<Box> {
        val kept = ArrayList<Box>()
        for (b in boxes.sortedByDescending { it.score }) {
            if (b.width() > 0 && b.height() > 0 && kept.none { iou(it, b) > overlap }) kept += b
        }
        return kept
    }

    private fun iou(a: Box, b: Box): Float {
        val w = minOf(a.box[2], b.box[2]) - maxOf(a.box[0], b.box[0])
        val h = minOf(a.box[3], b.box[3]) - maxOf(a.box[1], b.box[1])
        if (w <= 0 || h <= 0) return 0f
        val inter = w.toFloat() * h
        return inter / (a.width() * a.height() + b.width() * b.height() - inter)
    }

    /**
     * Stand-in detection: the rows and columns holding at least minFaceSize / 2 skin-coloured pixels
     * bound the face; none when that box is smaller than minFaceSize either way.
     */
    private fun detectBySkin(bitmap: Bitmap, minFaceSize: Int): Vector<Box> {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val rows = IntArray(h)
        val cols = IntArray(w)
        for (y in 0 until h) {
            for (x in 0 until w) {
                if (isSkin(pixels[y * w + x])) {
                    rows[y]++
                    cols[x]++
                }
            }
        }
        val faces = Vector<Box>()
        val enough = maxOf(1, minFaceSize / 2)
        val top = rows.indexOfFirst { it >= enough }
        val left = cols.indexOfFirst { it >= enough }
        if (top < 0 || left < 0) return faces
        val face = Box(left, top, cols.indexOfLast { it >= enough } + 1, rows.indexOfLast { it >= enough } + 1, 1f)
        if (face.width() < minFaceSize || face.height() < minFaceSize) return faces
        face.landmark = LANDMARKS.map { (fx, fy) ->
            Point(face.box[0] + (fx * face.width()).toInt(), face.box[1] + (fy * face.height()).toInt())
        }.toTypedArray()
        faces += face
        return faces
    }

    /** Skin under daylight: red leads, with clear spread between the channels. */
    private fun isSkin(p: Int): Boolean {
        val r = Color.red(p)
        val g = Color.green(p)
        val b = Color.blue(p)
        return r > 95 && g > 40 && b > 20 && maxOf(r, g, b) - minOf(r, g, b) > 15 && r - g > 15 && r > b
    }

    companion object {
        private const val PNET_THRESHOLD = 0.6f
        private const val STAGE_THRESHOLD = 0.7f

        /** Eyes, nose tip and mouth corners as fractions of the face box. */
        private val LANDMARKS = listOf(0.3f to 0.4f, 0.7f to 0.4f, 0.5f to 0.6f, 0.35f to 0.8f, 0.65f to 0.8f)
    }
}
