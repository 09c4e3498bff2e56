/*
 * Records short videos with CameraX while the capture button is held, then hands the file to the
 * hosting CamXVideoActivity, compressing it first when it is larger than the activity's size
 * limit. At construction an async job lists the back and front cameras and their usable qualities.
 * Once the view exists, initCameraFragment waits for that job and then binds preview plus video
 * capture to the chosen camera. A long press posts a delayed shutter runnable that starts
 * recording, lifting the finger posts a delayed stop, and a separate handler stops recording when
 * the activity's captureTime runs out. Recording events flow through captureListener, which
 * updates the UI state and, on finalize, passes the output URI to moveFile.
 */
package com.rendatec.imobs.core.ui

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import com.rendatec.imobs.core.Util.FileUtil
import com.rendatec.imobs.core.databinding.FragmentCamxVideoCaptureLongPressBinding
import com.rendatec.imobs.core.ui.util.getAspectRatio
import com.rendatec.imobs.core.ui.util.getAspectRatioString
import com.rendatec.imobs.core.ui.util.getNameString
import com.rendatec.silicompressorr.SiliCompressor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CamXVideoCaptureLongPressFragment : Fragment() {
    /**
     * Backing field for the view binding, set in onCreateView; captureViewBinding throws if it is
     * read before that.
     */
    private var _captureViewBinding: FragmentCamxVideoCaptureLongPressBinding? = null
    private val captureViewBinding get() = _captureViewBinding!!

    /**
     * Set true on a Start event and false on Finalize or an IDLE reset, through showUI. The stop
     * runnable and the touch handler check it before stopping.
     */
    private var mIsRecordingVideo  = false

    /**
     * A [VideoCapture] use case for camera.
     */
    private lateinit var videoCapture: VideoCapture<Recorder>

    /**
     * A [Recording] of the current in progress recording.
     */
    private var currentRecording: Recording? = null

    /**
     * Filled once by the init enumeration, with the back camera first when it is present. The
     * activity's cameraIndex indexes into this list.
     */
    private val cameraCapabilities = mutableListOf<CameraCapability>()

    /**
     * Set true on ACTION_UP and false on a long press; the shutter runnable reads it to tell a
     * released press from a held one.
     */
    var isOnClick: Boolean = false

    var handler: Handler? = null
    var runnable: Runnable? = null
    var shutterHandler: Handler? = null
    var shutterRunnable: Runnable? = null
    var countDownTimer: CountDownTimer? = null

    enum class UiState {
        IDLE,        // Not recording.
        RECORDING,   // Camera is recording.
        FINALIZED,   // Recording just completed.
        RECOVERY     // Not shown by showUI().
    }

    /**
     * Index into the current camera's qualities list, recomputed from capture_size on every bind.
     */
    private var qualityIndex = DEFAULT_QUALITY_IDX

    /**
     * Last non-Status recording event; the shutter runnable reads it to pause or resume an ongoing
     * recording instead of starting a new one.
     */
    private lateinit var recordingState: VideoRecordEvent
    /**
     * Cleared by resetUIandState; later recordings are then prepared without audio.
     */
    private var audioEnabled = true

    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }

    private var name: String = ""

    /**
     * Runs on mainThreadExecutor for every recording event. Status events are kept out of
     * recordingState, so it holds the last lifecycle event. Exceptions, including any from copying
     * the file in moveFile, are printed and swallowed.
     */
    private val captureListener = Consumer<VideoRecordEvent> { event ->
        try {
            if (event !is VideoRecordEvent.Status) recordingState = event

            updateUI(event)

            if (event is VideoRecordEvent.Finalize) {
                // Recording finished: keep or compress the output file
                moveFile(event.outputResults.outputUri)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Set to null after its first await in initCameraFragment, so later view recreations bind
     * without waiting.
     */
    private var enumerationDeferred: Deferred<Unit>? = null

    /**
     * Starts during construction, but whenCreated suspends the body until the fragment is at least
     * CREATED, so requireContext and requireActivity can be used. Each camera is bound to the
     * activity only to read its cameraInfo. A camera that throws is logged and left out of
     * cameraCapabilities, which shifts the indexes: with no back camera, index 0 is the front
     * camera.
     */
    init {
        enumerationDeferred = lifecycleScope.async {
            whenCreated {
                val provider = ProcessCameraProvider.getInstance(requireContext()).await()
                provider.unbindAll()
                for (camSelector in arrayOf(
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    CameraSelector.DEFAULT_FRONT_CAMERA
                )) {
                    try {
                        // bind the camera only to query its supported qualities
                        if (provider.hasCamera(camSelector)) {
                            val camera = provider.bindToLifecycle(requireActivity(), camSelector)
                            // Only SD and LOWEST are kept; if neither is supported, all supported
                            // qualities are kept instead.
                            QualitySelector
                                .getSupportedQualities(camera.cameraInfo)
                                .filter { quality ->
                                    quality == Quality.SD || quality == Quality.LOWEST
                                }
                                .ifEmpty { QualitySelector.getSupportedQualities(camera.cameraInfo) }
                                .also {
                                    cameraCapabilities.add(CameraCapability(camSelector, it))
                                }
                        }
                    } catch (exc: java.lang.Exception) {
                        Log.e(TAG, "Camera Face $camSelector is not supported")
                    }
                }
            }
        }
    }

    /**
     * Always bind preview + video capture use case combinations in this sample
     * (VideoCapture can work on its own). The function should always execute on
     * the main thread.
     */
    private suspend fun bindCaptureUsecase() {
        // Returns early with nothing bound when no camera was listed; by then getCameraSelector
        // has already asked the activity to finish.
        val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()

        val cameraSelector = getCameraSelector((activity as CamXVideoActivity).cameraIndex)
        if (cameraCapabilities.isEmpty()) return

        // capture_size picks the quality: 1 = last in the list, 3 = first, otherwise the middle one
        qualityIndex = try {
            // Example: with three qualities, capture_size 1 gives index 2, 3 gives 0 and any other
            // value gives 3 / 2 = 1. With a single quality every branch gives 0.
            when ((activity as CamXVideoActivity).capture_size) {
                1 -> cameraCapabilities[(activity as CamXVideoActivity).cameraIndex].qualities.size - 1
                3 -> 0
                else -> cameraCapabilities[(activity as CamXVideoActivity).cameraIndex].qualities.size / 2
            }
        } catch (e: Exception) {
            cameraCapabilities[(activity as CamXVideoActivity).cameraIndex].qualities.size - 1
        }

        // Create the Video Capture use case
        val quality = cameraCapabilities[(activity as CamXVideoActivity).cameraIndex].qualities[qualityIndex]
        Log.d(
            "TEST_S",
            "VideoQuality : ${cameraCapabilities[(activity as CamXVideoActivity).cameraIndex].qualities[qualityIndex].getNameString()}"
        )
        // quality is one concrete entry from the list, so the recorder is fixed to exactly that
        // quality.
        val qualitySelector = QualitySelector.from(quality)

        // The preview's ConstraintLayout dimension ratio is taken from the chosen quality and the
        // current orientation, so the on-screen frame follows the recording's shape.
        val previewView = captureViewBinding.previewView
        val params = previewView.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = quality.getAspectRatioString(
            quality,
            resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        )
        previewView.layoutParams = params

        val preview = Preview.Builder()
            .setTargetAspectRatio(quality.getAspectRatio(quality))
            .build().apply {
                setSurfaceProvider(captureViewBinding.previewView.surfaceProvider)
            }

        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        // Replaced on every bind; startRecording and onDestroyView use whichever instance was
        // bound last.
        videoCapture = VideoCapture.withOutput(recorder)

        // On failure the UI returns to IDLE, cameraIndex goes back to 0 and audio is turned off;
        // enableUI still runs after the try.
        try {
            // Must unbind the use-cases before rebinding them.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                viewLifecycleOwner, cameraSelector, videoCapture, preview
            )
        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
            resetUIandState("bindToLifecycle failed: $exc")
        }
        enableUI()
    }

    private fun enableUI() {
        // switching cameras only makes sense with more than one camera
        captureViewBinding.cameraButton.apply {
            isEnabled = cameraCapabilities.size > 1
        }
    }

    private fun
    /**
     * The modulo keeps any cameraIndex in range: with two cameras, index 3 selects camera 1. With
     * no cameras it finishes the activity and still returns the back selector, so the caller gets
     * a value.
     */
    getCameraSelector(idx: Int): CameraSelector {
        if (cameraCapabilities.size == 0) {
            Log.i(TAG, "Error: This device does not have any camera, bailing out")
            requireActivity().finish()
            return CameraSelector.DEFAULT_BACK_CAMERA
        }
        return cameraCapabilities[idx % cameraCapabilities.size].camSelector
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _captureViewBinding = FragmentCamxVideoCaptureLongPressBinding.inflate(inflater, container, false)
        return captureViewBinding.root
    }

    /**
     * Each release step has its own try, so an exception from one does not skip the rest: the !!
     * throws when no recording exists, and videoCapture throws if no bind ever ran. Pending
     * handler callbacks and the countdown are cancelled, so none of them fires after the view is
     * gone.
     */
    override fun onDestroyView() {
        // stop any recording and release the camera.
        try {
            currentRecording!!.stop()
        }catch (e: Exception){
            e.printStackTrace()
        }
        try {
            videoCapture.camera?.release()
        }catch (e: Exception){
            e.printStackTrace()
        }
        countDownTimer?.cancel()
        handler?.removeCallbacksAndMessages(null)
        shutterHandler?.removeCallbacksAndMessages(null)

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set up the UI and bind the camera use cases
        initCameraFragment()
    }

    companion object {
        val TAG: String = CamXVideoCaptureLongPressFragment::class.java.simpleName
        const val DEFAULT_QUALITY_IDX = 0
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
    }

    /**
     * The UI is wired at once. Binding waits in the view's lifecycle scope for camera enumeration,
     * because bindCaptureUsecase reads cameraCapabilities.
     */
    private fun initCameraFragment() {
        initializeUI()
        viewLifecycleOwner.lifecycleScope.launch {
            enumerationDeferred?.let {
                it.await()
                enumerationDeferred = null
            }
            bindCaptureUsecase()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "MissingPermission")
    private fun initializeUI() {

        // Cycles cameraIndex through cameraCapabilities and rebinds. The button starts disabled
        // until enableUI finds more than one camera.
        captureViewBinding.cameraButton.apply {
            setOnClickListener{
                (activity as CamXVideoActivity).let { activity ->
                    activity.cameraIndex = (activity.cameraIndex + 1) % cameraCapabilities.size
                    // camera device change is in effect instantly:
                    //   - reset quality selection
                    //   - restart preview
                    qualityIndex = DEFAULT_QUALITY_IDX
                    enableUI()
                    viewLifecycleOwner.lifecycleScope.launch {
                        bindCaptureUsecase()
                    }
                }
            }
            isEnabled = false
        }

        // Fires while the finger is still down. The 500 ms delay leaves room for ACTION_UP to
        // cancel the shutter runnable first. Returning false leaves the event unconsumed.
        captureViewBinding.captureButton.setOnLongClickListener{
            isOnClick = false
            shutterHandler!!.postDelayed(shutterRunnable!!,500)
            false
        }

        // handler runs the automatic stop after captureTime; runnable stops only while a recording
        // is active.
        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            if (mIsRecordingVideo) {
                stopRecording()
            }
        }

        shutterHandler = Handler(Looper.getMainLooper())
        // If a recording exists and has not finalized, a held press toggles pause and resume
        // instead of starting a new recording. Otherwise a new recording starts. When isOnClick is
        // already true, it only resets the flag, shows the camera button and, if nothing is
        // recording, shows the hold hint.
        shutterRunnable = Runnable {
            Log.d("TEST_S","Timer End")
            if (!isOnClick) {
                if (this::recordingState.isInitialized && recordingState !is VideoRecordEvent.Finalize) {
                    when (recordingState) {
                        is VideoRecordEvent.Pause -> {
                            currentRecording?.resume()
                        }
                        is VideoRecordEvent.Resume, is VideoRecordEvent.Start -> {
                            currentRecording?.pause()
                        }
                        else -> throw IllegalStateException("recordingState in unknown state")
                    }
                    return@Runnable
                }

                enableUI()
                startRecording()
            } else {
                isOnClick = false
                captureViewBinding.cameraButton.visibility = View.VISIBLE
                if (!mIsRecordingVideo) {
                    Log.d("TEST_S","Please hold for recording")
                    Toast.makeText(context, "Please hold for recording", Toast.LENGTH_SHORT).show()
                }
            }
        }

        // On release the capture button is hidden and the pending shutter start is cancelled.
        // After 500 ms the recording is stopped, with its timers cancelled, or the hint is shown;
        // the button becomes visible again either way. Returning false lets long-click detection
        // still see the events.
        captureViewBinding.captureButton.setOnTouchListener { _, event ->
            if (event != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    captureViewBinding.captureButton.visibility = View.INVISIBLE
                    Log.d("TEST_S","ACTION_UP")
                    isOnClick = true
                    shutterHandler!!.removeCallbacks(shutterRunnable!!)
                    handler!!.postDelayed({
                        if (mIsRecordingVideo) {
                            countDownTimer?.cancel()
                            handler!!.removeCallbacks(runnable!!)
                            stopRecording()
                        } else {
                            Toast.makeText(context, "Please hold for recording", Toast.LENGTH_SHORT).show()
                        }
                        captureViewBinding.captureButton.visibility = View.VISIBLE
                    }, 500)
                }
            }
            false
        }
    }

    /**
     * Copies the recorded MediaStore item into filesDir/temp_file and measures the copy in MiB;
     * for example, 15,728,640 bytes / 1024 / 1024 = 15.0. Within maxFileSize the MediaStore entry
     * is deleted and the copy goes to the activity. Otherwise compressVideo reads the original URI
     * and writes to the same temp path.
     */
    private fun moveFile(inputPath: Uri) {
        val tempFilePath = context?.filesDir!!.path + File.separator + "temp_file"
        val sourceFile = FileUtil.copyUriToFileDirectory(requireContext(), tempFilePath, inputPath)
        val fileSize = File(sourceFile).length() / 1024f / 1024f
        Log.d("TEST_S","Captured file size : $fileSize")
        if (fileSize <= (activity as CamXVideoActivity).maxFileSize) {
            Log.d("TEST_S","MoveFile : $sourceFile")
            context?.contentResolver?.delete(inputPath, null, null)
            (activity as CamXVideoActivity).setCaptureFinish(sourceFile)
        } else {
            compressVideo(inputPath, tempFilePath)
        }
    }

    /**
     * Called from the bind failure path; it returns the fragment to IDLE with camera 0, the
     * default quality and audio off.
     */
    private fun resetUIandState(reason: String) {
        enableUI()
        showUI(UiState.IDLE, reason)
        (activity as CamXVideoActivity).cameraIndex = 0
        qualityIndex = DEFAULT_QUALITY_IDX
        audioEnabled = false
    }

    /**
     * Maps a UiState onto the camera switch button's visibility and onto mIsRecordingVideo.
     * RECOVERY is logged and changes nothing.
     */
    private fun showUI(state: UiState, status: String) {
        captureViewBinding.apply {
            when(state) {
                UiState.IDLE -> {
                    cameraButton.visibility = View.VISIBLE
                    mIsRecordingVideo = false
                }
                UiState.RECORDING -> {
                    cameraButton.visibility = View.INVISIBLE
                    mIsRecordingVideo = true
                }
                UiState.FINALIZED -> {
                    mIsRecordingVideo = false
                    cameraButton.visibility = View.VISIBLE
                }
                else -> {
                    val errorMsg = "Error: showUI($state) is not supported"
                    Log.e(TAG, errorMsg)
                    return
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun startRecording() {

        // The auto-stop and the countdown both use captureTime in milliseconds. The countdown
        // shows whole seconds left, for example 4300 ms shows 4, and onFinish shows 00.
        handler!!.postDelayed(runnable!!, (activity as CamXVideoActivity).captureTime)

        countDownTimer = object : CountDownTimer((activity as CamXVideoActivity).captureTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsRemaining = (millisUntilFinished / 1000).toString()
                captureViewBinding.text?.text = secondsRemaining
            }

            override fun onFinish() {
                captureViewBinding.text?.text = "00"
            }
        }.start()

        // The name is timestamped to the millisecond, so successive recordings get different
        // display names.
        name = "imobi_CameraX_recording-" +
                SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + ".mp4"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
        }

        val mediaStoreOutput = MediaStoreOutputOptions.Builder(
            requireActivity().contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            .setContentValues(contentValues)
            .build()

        // Audio is requested only while audioEnabled holds. start delivers every event to
        // captureListener on the main thread.
        val pendingRecording= videoCapture.output.prepareRecording(requireActivity(), mediaStoreOutput)
        if (audioEnabled) pendingRecording.withAudioEnabled()

        currentRecording = pendingRecording.start(mainThreadExecutor, captureListener)
        Log.i(TAG, "Recording started")
    }

    /**
     * Stopping is asynchronous: the file arrives later through the Finalize event in
     * captureListener. Clearing currentRecording makes a second call do nothing.
     */
    private fun stopRecording(){
        Log.d("TEST_S","Stop recording")
        if (currentRecording != null) {
            currentRecording!!.stop()
            currentRecording = null
        }
    }

    private fun updateUI(event: VideoRecordEvent) {
        // Only Start and Finalize change the UI; other events, such as Status, Pause and Resume,
        // return early.
        val state = when(event) {
            is VideoRecordEvent.Start -> UiState.RECORDING
            is VideoRecordEvent.Finalize -> UiState.FINALIZED
            else -> return
        }
        showUI(state, event.getNameString())
    }

    /**
     * qualities holds the SD/LOWEST subset the camera supports, or all supported qualities if
     * that subset is empty.
     */
    data class CameraCapability(val camSelector: CameraSelector, val qualities:List<Quality>)

    /**
     * Runs on an IO coroutine that is not tied to the fragment's lifecycle, and switches to Main
     * to show and dismiss the loading dialog. Progress is posted to the UI thread with no
     * decimals, so 42.7 shows 43. On success the original MediaStore entry is deleted and the
     * compressed path goes to the activity. On failure the dialog is dismissed and the error
     * logged, and the entry stays in place.
     */
    fun compressVideo(
        uri: Uri,
        destPath: String,
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            var alertDialog = LoadingDialog(requireActivity())
            try {
                withContext(Dispatchers.Main) { alertDialog.show() }
                val compressView = SiliCompressor.with(requireContext())
                val filePath = compressView.compressVideo(
                    uri, destPath,
                    (activity as CamXVideoActivity).outputWidth, (activity as CamXVideoActivity).outputHeight,
                    (activity as CamXVideoActivity).videoBitRate, listener = { percentage ->
                        Log.d("TEST_S", "Percentage : $percentage")
                        requireActivity().runOnUiThread {
                            alertDialog.setProgressPercent(String.format("%.0f", percentage))
                        }
                    }
                )
                withContext(Dispatchers.Main) { alertDialog.dismiss() }
                Log.d("TEST_S", "Video saved : $filePath")
                requireContext().contentResolver?.delete(uri, null, null)
                (activity as CamXVideoActivity).setCaptureFinish(filePath)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("TEST_S", "compressVideo : ${e.message}")
                withContext(Dispatchers.Main) { alertDialog.dismiss() }
            }
        }
    }
}
