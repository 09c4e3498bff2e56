/*
 * Runs a camera-driven face capture loop whose outcome depends on a mode string passed in the
 * arguments. Once camera permission is held, startCamera binds a front-camera preview and an
 * ImageCapture use case, then starts a twelve-second countdown. Each tick takes a photo unless an
 * earlier one is still being processed. Each frame is converted, rotated and handed to
 * FaceViewModel, either to build a face array or to attempt an unlock. Three observed LiveData
 * streams close the loop: a status stream releases the next capture or, after the countdown,
 * triggers the failure path, and two success streams stop the timer and report to the host
 * activity or to a parent TwoFactorFaceUnlockDialog.
 */
package com.rendatec.imobs.faceunlock.ui.detection

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.rendatec.imobs.faceunlock.R
import com.rendatec.imobs.faceunlock.dialog.TwoFactorFaceUnlockDialog
import com.rendatec.imobs.faceunlock.util.Constants
import com.rendatec.imobs.faceunlock.util.Utility
import com.rendatec.imobs.faceunlock.viewmodel.FaceViewModel

import java.io.File
import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

class FaceDetectionFragment : Fragment() {

    /**
     * Both are filled from the arguments in onCreate. mode selects the view model call and the
     * result path. arg_value goes to doFaceUnlock and into the saved file name.
     */
    private var mode: String? = null
    private var arg_value: String? = null
    /**
     * Kept so that onStop can dismiss a retry dialog that is still showing.
     */
    private var dialog: AlertDialog? = null


    private lateinit var viewModel: FaceViewModel
    private var imageCapture: ImageCapture? = null
    /**
     * This is a var because onStop shuts it down and onStart replaces it. Capture callbacks run on
     * this thread, not on the main thread.
     */
    private var cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()


    /**
     * True from the moment a capture is requested until the view model reports a status or the
     * capture fails. While it is true, timer ticks skip taking photos. If isTimerFinished is also
     * true, the next status report counts as a failure.
     */
    private var isPhotoProcessing: Boolean = false
    private var isTimerFinished: Boolean = false

    /**
     * Gives a twelve-second window with one-second ticks. Each tick and the finish request a photo
     * only when none is in flight, so at most one frame is processed at a time.
     */
    val timer=object:CountDownTimer(12000,1000){
        override fun onTick(millisUntilFinished: Long) {
            Log.i("@tag","boolean from onTick $isPhotoProcessing")
            if (!isPhotoProcessing){
                takePhoto()
            }
        }

        override fun onFinish() {
            Log.i("@tag","On finish")
            isTimerFinished=true
            if (!isPhotoProcessing){
                takePhoto()
            }
        }
    }


    private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

    /**
     * True only if every entry of REQUIRED_PERMISSIONS is granted; the array holds just the camera
     * permission.
     */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            requireContext(),
            it
        ) == PackageManager.PERMISSION_GRANTED
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            mode = it.getString(ARG_MODE)
            arg_value = it.getString(ARG_VALUE)
        }


        viewModel = ViewModelProvider(this).get(FaceViewModel::class.java)


        setObservers()

    }

    private fun cancelObservers(){
        viewModel.operationStatusLiveData.removeObservers(this)
        viewModel.faceRegisteredLiveData.removeObservers(this)
        viewModel.faceUnlockLivedata.removeObservers(this)
    }

    private fun setObservers() {
        viewModel.operationStatusLiveData.observe(this, Observer { data ->
            Log.i("@tag", "Operation live data invoked")

            // A status that arrives after the countdown ended, while a photo was still pending,
            // means no success came in time. The failure path runs instead of freeing the next
            // capture.
            if (isTimerFinished && isPhotoProcessing){
                Log.i("@tag","Show retry dialog")
                showFailedDialog()
                return@Observer
            }

            // Clearing the flag lets the next timer tick take another photo.
            isPhotoProcessing=false

        })


        viewModel.faceRegisteredLiveData.observe(this, Observer { data ->
            timer.cancel()

            // The bitmap is saved under a name built from arg_value; for example, "7" gives
            // imappface7.jpeg.
            val faceBitmap=data.faceBitmap!!
            val file =
                Utility.saveFaceBitmapToTemp(faceBitmap,"imappface$arg_value.jpeg",requireContext())

            // Mode 0 returns the file URI, its path and the face array as text, like [0.1, 0.2],
            // to the host activity, then finishes it. Mode 3 gives the same values to the parent
            // dialog.
            if (mode=="0"){
                Toast.makeText(requireContext(),"Face successfully detected",Toast.LENGTH_SHORT).show()

                //face registration mode . return from activity
                val intent= Intent()

                intent.data= Uri.fromFile(File(file!!.absolutePath))

                intent.putExtra("faceId", Arrays.toString(data.faceIdArray as FloatArray))
                intent.putExtra("imgPath",file.absolutePath)


                requireActivity().setResult(Activity.RESULT_OK,intent)
                requireActivity().finish()
            } else if (mode=="3"){

                Toast.makeText(requireContext(),"Unlocked successfully",Toast.LENGTH_SHORT).show()

                val listener=parentFragment as TwoFactorFaceUnlockDialog
                listener.onFaceRegistrationSuccess(Arrays.toString(data.faceIdArray as FloatArray),file!!.absolutePath)
            }


        })
        // Any unlock result stops the countdown. Mode 1 finishes the activity with status success,
        // and mode 2 notifies the parent dialog.
        viewModel.faceUnlockLivedata.observe(this, Observer { result ->
            timer.cancel()

            if (mode=="1"){
                val intent= Intent()
                intent.putExtra("status","success")
                requireActivity().setResult(Activity.RESULT_OK,intent)
                requireActivity().finish()
            } else if (mode=="2"){

                Toast.makeText(requireContext(),"Unlocked successfully",Toast.LENGTH_SHORT).show()

                val listener=parentFragment as TwoFactorFaceUnlockDialog

                listener.onFaceUnlockSuccess()

            }

        })

    }

    /**
     * Mode 1 ends the activity with status failed. Every other mode shows a dialog whose Retry
     * button resets both flags and restarts the countdown.
     */
    private fun showFailedDialog(){
        if (mode=="1"){
            val intent= Intent()
            intent.putExtra("status","failed")
            requireActivity().setResult(Activity.RESULT_OK,intent)
            requireActivity().finish()
        }else {
            dialog= AlertDialog.Builder(context)
                .setTitle("Try again")
                .setMessage("Failed to detect face.Please try again")
                .setPositiveButton("Retry",{dialog, which ->
                    isPhotoProcessing=false
                    isTimerFinished=false
                    timer.start()
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show()
        }
    }

    private fun startCamera(cameraId:CameraSelector=CameraSelector.DEFAULT_FRONT_CAMERA) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The provider arrives asynchronously. This listener runs on the main executor, where
        // binding and view lookups happen.
        cameraProviderFuture.addListener(Runnable {

            val cameraProvider = cameraProviderFuture.get()
            val previewUseCase = Preview.Builder().build().apply {
                setSurfaceProvider(requireView().findViewById<PreviewView>(R.id.cameraPreview).surfaceProvider)
            }

            // Stored in the field for takePhoto. A non-null value also tells onStart that the
            // camera was set up.
            imageCapture = ImageCapture.Builder().build()

            try {
                // Must unbind the use-cases before rebinding them.
                cameraProvider.unbindAll()

                cameraProvider.bindToLifecycle(
                    this, cameraId,
                    previewUseCase,
                    imageCapture
                )

                // The countdown starts only after binding succeeds, so no capture is attempted on
                // an unbound use case.
                timer.start()

            } catch (ex: Exception) {
                Log.e("@tag", "Camera binding failed", ex)
                Toast.makeText(requireContext(),"Unable to start the camera",Toast.LENGTH_SHORT).show()
            }

        }, ContextCompat.getMainExecutor(requireContext())
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_face_detection, container, false)
    }

    /**
     * Cancels the countdown, closes any retry dialog and shuts down the capture executor; onStart
     * reverses this.
     */
    override fun onStop() {
        super.onStop()
        timer.cancel()

        dialog?.dismiss()
        cameraExecutor.shutdown()
    }

    override fun onStart() {
        super.onStart()
        if (cameraExecutor.isShutdown) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        // On the first start the camera is not bound yet, and startCamera starts the timer itself.
        // On later starts both flags are reset and the countdown begins again.
        if (imageCapture != null) {
            isPhotoProcessing = false
            isTimerFinished = false
            timer.start()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The camera starts only if this answers this fragment's request and the permission is now
        // held; a denial leaves no camera running.
        if (requestCode == Constants.REQUEST_CODE_PERMISSIONS && allPermissionsGranted()) {
            startCamera()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Request camera permissions
        if (allPermissionsGranted()) {
            // If permission is already held, the camera starts at once; otherwise it starts from
            // onRequestPermissionsResult.
            startCamera()
        } else {
            requestPermissions(REQUIRED_PERMISSIONS, Constants.REQUEST_CODE_PERMISSIONS)
        }



        // Mode 1 hides the preview card and shows an animation with a positioning hint, while the
        // camera still runs behind it.
        if (mode=="1") {

            requireView().findViewById<CardView>(R.id.cameraWrapper).visibility=View.INVISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.lottieAnimation).visibility=View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btnShowAtt).text="Position your face against the camera"
        }

    }

    private fun takePhoto() {

        Log.i("@tag","Take photo invoked")

        // The flag is set before the capture is issued, so ticks that arrive meanwhile skip.
        isPhotoProcessing=true


        val imageCapture = imageCapture ?: return


        // The callback runs on cameraExecutor, so UI work from it is posted with runOnUiThread.
        imageCapture.takePicture(
            cameraExecutor,
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    try {
                        val bitmap=Utility.imageProxyToBitmap(image)

                        // The image is rotated by the degrees the camera reports for this frame,
                        // so the view model gets an upright image.
                        val rotatedBitmap= Utility.getRotatedBitmap(bitmap,image.imageInfo.rotationDegrees.toFloat())


                        // Closed as soon as the bitmap exists, which frees the buffer for the next
                        // capture.
                        image.close()



                        Log.i("@tag","W - ${rotatedBitmap.width} * H- ${rotatedBitmap.height} Mode$mode")

                        //check mode

                        if (mode!=null)
                            // Modes 0 and 3 build a face array, and modes 1 and 2 try to unlock
                            // against arg_value.
                            when(mode){
                                "0",
                                    "3"-> viewModel.generateFaceArray(rotatedBitmap)


                                "1",
                                    "2"->viewModel.doFaceUnlock(rotatedBitmap,arg_value!!)

                            }



                    } catch (e: Exception) {
                        // A conversion or view model failure frees the next capture. If the
                        // countdown is over, the failure path runs on the main thread.
                        Log.i("@tag", e.toString())
                        isPhotoProcessing = false
                        if (isTimerFinished) activity?.runOnUiThread { showFailedDialog() }

                    }


                    super.onCaptureSuccess(image)
                }

                override fun onError(exception: ImageCaptureException) {
                    Log.i("@tag", "OnCaptureFailed $exception")
                    // A failed capture frees the next tick, or goes to the failure path once the
                    // countdown has finished.
                    isPhotoProcessing = false
                    if (isTimerFinished) activity?.runOnUiThread { showFailedDialog() }


                    super.onError(exception)
                }
            })
    }


    companion object {
       /**
        * Stores mode and fieldId under ARG_MODE and ARG_VALUE, which onCreate reads back. fieldId
        * may be null.
        */
       @JvmStatic
       fun newInstance(mode: String,fieldId: String?) =
            FaceDetectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MODE, mode)
                    putString(ARG_VALUE,fieldId)
                }
            }
    }

}
