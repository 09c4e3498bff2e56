package com.rendatec.imobs.faceunlock.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.rendatec.imobs.faceunlock.dialog.TwoFactorFaceUnlockDialog
import com.rendatec.imobs.faceunlock.ui.detection.FaceDetectionFragment
import com.rendatec.imobs.faceunlock.ui.listeners.FaceListener
import com.rendatec.imobs.faceunlock.ui.main.FaceRegisterActivity
import com.rendatec.imobs.faceunlock.util.Constants
import com.rendatec.imobs.faceunlock.viewmodel.FaceImages
import com.rendatec.imobs.faceunlock.viewmodel.FaceViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The face screens without a camera (no CAMERA permission, so none is bound): each test hands the
 * screen's own FaceViewModel the frame the capture loop would have taken.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceRegisterActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun registrationReturnsTheFaceIdAndImagePath() {
        val activity = start("0", "face7")
        viewModelOf(detectionFragment(activity)).generateFaceArray(FaceImages.face(seed = 1))
        await { activity.isFinishing }

        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent
        assertTrue(result.getStringExtra("faceId")!!.startsWith("["))
        val imgPath = result.getStringExtra("imgPath")!!
        assertEquals(File(app.filesDir, "temp_file/imappfaceface7.jpeg").path, imgPath)
        assertTrue(File(imgPath).length() > 0)
        assertEquals(imgPath, result.data!!.path)
    }

    @Test
    fun unlockSucceedsForTheRegisteredFaceAndFailsForAnother() {
        val faceId = register(FaceImages.face(seed = 1))

        val same = start("1", faceId)
        viewModelOf(detectionFragment(same)).doFaceUnlock(FaceImages.face(seed = 1), faceId)
        await { same.isFinishing }
        assertEquals("success", shadowOf(same).resultIntent.getStringExtra("status"))

        val other = start("1", faceId)
        val fragment = detectionFragment(other)
        fragment.timer.onFinish() // the 12 s window closes while this frame is processed
        viewModelOf(fragment).doFaceUnlock(FaceImages.face(seed = 2), faceId)
        await { other.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(other).resultCode)
        assertEquals("failed", shadowOf(other).resultIntent.getStringExtra("status"))
    }

    @Test
    fun theTwoFactorDialogPassesRegistrationAndUnlockToItsParent() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val parent = ListeningFragment()
        host.supportFragmentManager.beginTransaction().add(parent, "auth").commitNow()

        TwoFactorFaceUnlockDialog.newInstance(Constants.MODE_GENERATE_FACE_ID_DIALOG, "")
            .show(parent.childFragmentManager, "face_unlock")
        viewModelOf(dialogDetection(parent)).generateFaceArray(FaceImages.face(seed = 1))
        await { parent.faceId != null }
        assertTrue(File(parent.facePath!!).exists())
        await { parent.childFragmentManager.findFragmentByTag("face_unlock") == null }

        TwoFactorFaceUnlockDialog.newInstance(Constants.MODE_FACE_UNLOCK_DIALOG, parent.faceId)
            .show(parent.childFragmentManager, "face_unlock")
        viewModelOf(dialogDetection(parent)).doFaceUnlock(FaceImages.face(seed = 1), parent.faceId!!)
        await { parent.unlocked }
    }

    class ListeningFragment : Fragment(), FaceListener {
        var faceId: String? = null
        var facePath: String? = null
        var unlocked = false
        override fun onFaceRegistrationSuccess(faceId: String, facePath: String) {
            this.faceId = faceId
            this.facePath = facePath
        }
        override fun onFaceUnlockSuccess() {
            unlocked = true
        }
    }

    private fun register(face: Bitmap): String {
        val activity = start("0", "face8")
        viewModelOf(detectionFragment(activity)).generateFaceArray(face)
        await { activity.isFinishing }
        return shadowOf(activity).resultIntent.getStringExtra("faceId")!!
    }

    private fun start(mode: String, value: String): FaceRegisterActivity {
        val intent = Intent(app, FaceRegisterActivity::class.java).putExtra("mode", mode).putExtra("value", value)
        return Robolectric.buildActivity(FaceRegisterActivity::class.java, intent).setup().get()
    }

    private fun detectionFragment(activity: FaceRegisterActivity) =
        activity.supportFragmentManager.findFragmentByTag(Constants.FRAGMENT_FACE_REGISTER) as FaceDetectionFragment

    private fun dialogDetection(parent: Fragment): FaceDetectionFragment {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = parent.childFragmentManager.findFragmentByTag("face_unlock") as TwoFactorFaceUnlockDialog
        return dialog.childFragmentManager.fragments.single() as FaceDetectionFragment
    }

    private fun viewModelOf(fragment: Fragment) = ViewModelProvider(fragment)[FaceViewModel::class.java]

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }
}
