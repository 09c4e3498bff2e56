package com.rendatec.imobs.faceunlock.ml

import android.graphics.Point
import android.graphics.Rect

/**
 * One detected face: its box in pixels (left, top, right, bottom; right and bottom exclusive), the
 * detector's score and the five landmarks (left eye, right eye, nose, left and right mouth corner).
 */
class Box(left: Int, top: Int, right: Int, bottom: Int, val score: Float = 0f) {

    val box = intArrayOf(left, top, right, bottom)
    var landmark: Array<Point> = emptyArray()

    fun width() = box[2] - box[0]
    fun height() = box[3] - box[1]

    /** Grows the shorter side so the box becomes a square around the same centre. */
    fun toSquareShape() {
        val side = maxOf(width(), height())
        val left = box[0] + (width() - side) / 2
        val top = box[1] + (height() - side) / 2
        box[0] = left
        box[1] = top
        box[2] = left + side
        box[3] = top + side
    }

    /** Shrinks the square from the sides that stick out, so it lies inside a w x h image and stays square. */
    fun limitSquare(w: Int, h: Int) {
        val overTopLeft = maxOf(-box[0], -box[1], 0)
        box[0] += overTopLeft
        box[1] += overTopLeft
        val overBottomRight = maxOf(box[2] - w, box[3] - h, 0)
        box[2] -= overBottomRight
        box[3] -= overBottomRight
    }

    fun transform2Rect() = Rect(box[0], box[1], box[2], box[3])
}
