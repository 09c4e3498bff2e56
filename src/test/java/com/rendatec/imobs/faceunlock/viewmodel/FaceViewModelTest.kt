package com.rendatec.imobs.faceunlock.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.rendatec.imobs.faceunlock.model.Result
import com.rendatec.imobs.faceunlock.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun aFlatFaceFailsTheBlurCheck() {
        val vm = FaceViewModel(app)
        val flat = FaceImages.face(seed = 0, textured = false)
        assertTrue(vm.fas.laplacian(flat) < 1000)
        assertTrue(vm.fas.laplacian(FaceImages.face(seed = 1)) >= 1000)

        vm.generateFaceArray(flat)
        assertEquals(Constants.STATUS_FAILED, awaitStatus(vm).status)
        assertNull(vm.faceRegisteredLiveData.value)
    }

    @Test
    fun anImageWithoutAFaceIsReported() {
        val vm = FaceViewModel(app)
        val empty = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(FaceImages.BACKGROUND) }
        vm.generateFaceArray(empty)
        val status = awaitStatus(vm)
        assertEquals(Constants.STATUS_FAILED, status.status)
        assertEquals("No face detected", status.message)
    }

    /** The view model works on Dispatchers.Default and posts to the main looper: wait for its status. */
    private fun awaitStatus(vm: FaceViewModel): Result {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            vm.operationStatusLiveData.value?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no status posted")
    }
}

/** Camera-like frames: a blue background with a square "face" of two skin tones in 8 px blocks. */
object FaceImages {
    val BACKGROUND = Color.rgb(30, 60, 120)
    private val LIGHT = Color.rgb(240, 180, 150)
    private val DARK = Color.rgb(120, 70, 40)

    fun face(seed: Long, textured: Boolean = true): Bitmap {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(BACKGROUND)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val random = Random(seed)
        for (y in 120 until 360 step 8) {
            for (x in 200 until 440 step 8) {
                paint.color = if (textured && random.nextBoolean()) DARK else LIGHT
                canvas.drawRect(x.toFloat(), y.toFloat(), x + 8f, y + 8f, paint)
            }
        }
        return bitmap
    }
}
