package com.rendatec.imobs.core.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.rendatec.imobs.core.Util.Utility
import com.rendatec.imobs.core.databinding.ActivityCameraxvideoBinding

/**
 * CameraX video capture screen, started by IMobi_VideoCtrl for request 123. It reads the capture
 * settings from the extras and hosts CamXVideoCaptureLongPressFragment, which records and hands
 * the file back through setCaptureFinish. The result carries the path under "url".
 */
class CamXVideoActivity : AppCompatActivity() {

    /** Index into the fragment's camera list (back first, then front). */
    var cameraIndex: Int = 0
    /** 1 = lowest quality the camera offers, 3 = highest, otherwise the middle one. */
    var capture_size: Int = 2
    /** Longest recording, in milliseconds. */
    var captureTime: Long = 10000
    /** Largest file kept as recorded, in MB; larger ones are compressed. */
    var maxFileSize: Int = 15
    var outputWidth: Int = 640
    var outputHeight: Int = 480
    var videoBitRate: Int = 1600000

    private lateinit var binding: ActivityCameraxvideoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utility.isExternalWindow = true
        binding = ActivityCameraxvideoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        cameraIndex = intent.getIntExtra("cam_selection", cameraIndex)
        capture_size = intent.getIntExtra("capture_size", capture_size)
        captureTime = intent.getIntExtra("capture_time", captureTime.toInt()).toLong()
        maxFileSize = intent.getIntExtra("fileSize", maxFileSize)
        outputWidth = intent.getIntExtra("outputWidth", outputWidth)
        outputHeight = intent.getIntExtra("outputHeight", outputHeight)
        videoBitRate = intent.getIntExtra("capture_bit_rate", videoBitRate)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.fragmentContainer.id, CamXVideoCaptureLongPressFragment())
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        Utility.isExternalWindow = true
    }

    /** Returns the recorded (or compressed) file to the caller; may be called from any thread. */
    fun setCaptureFinish(path: String) {
        runOnUiThread {
            setResult(Activity.RESULT_OK, Intent().putExtra("url", path))
            finish()
        }
    }
}
