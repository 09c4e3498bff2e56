package com.rendatec.imobs.faceunlock.ml

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceMathTest {

    @Test
    fun aBoxAtTheEdgeBecomesASquareInsideTheImage() {
        val box = Box(-20, 10, 60, 50)
        box.toSquareShape()
        assertEquals(Rect(-20, -10, 60, 70), box.transform2Rect())
        box.limitSquare(50, 100)
        assertEquals(Rect(0, 10, 50, 60), box.transform2Rect())
    }

    @Test
    fun alignmentLevelsTheEyes() {
        val image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        image.eraseColor(Color.WHITE)
        for (d in -1..1) for (e in -1..1) {
            image.setPixel(30 + d, 40 + e, Color.RED)
            image.setPixel(70 + d, 60 + e, Color.RED)
        }
        val aligned = Align.face_align(image, arrayOf(Point(30, 40), Point(70, 60)))

        val left = redCentre(aligned, 0, aligned.width / 2)
        val right = redCentre(aligned, aligned.width / 2, aligned.width)
        assertEquals(left.second, right.second, 1.0)
        assertEquals(Math.hypot(40.0, 20.0), right.first - left.first, 1.5)
    }

    @Test
    fun aStoredIdThatIsNoEmbeddingNeverMatches() {
        val mfn = MobileFaceNet(ApplicationProvider.getApplicationContext<Application>().assets)
        val embedding = floatArrayOf(0.6f, 0.8f)
        assertFalse(mfn.evaluate3(embedding, "FACE_TEMPLATE_PLACEHOLDER"))
        assertFalse(mfn.evaluate3(embedding, "[0.6, 0.8, 0.0]"))
        assertFalse(mfn.evaluate3(null, "[0.6, 0.8]"))
    }

    private fun redCentre(bitmap: Bitmap, fromX: Int, toX: Int): Pair<Double, Double> {
        var sx = 0.0
        var sy = 0.0
        var n = 0
        for (y in 0 until bitmap.height) for (x in fromX until toX) {
            val p = bitmap.getPixel(x, y)
            if (Color.alpha(p) > 200 && Color.red(p) > 200 && Color.green(p) < 100) {
                sx += x; sy += y; n++
            }
        }
        return sx / n to sy / n
    }
}
