package com.rendatec.flame.imappcamerax

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import java.io.File

/**
 * Capture screen, the start of the camera graph hosted in the activity's fragment_container.
 * The shutter (or volume-down, which the activity rebroadcasts) writes a JPEG to the cache folder
 * and opens PhotoFragment on it. The lens switch shows only when the host asks for "front".
 */
class CameraFragment : Fragment() {

    private lateinit var previewView: PreviewView
    private var imageCapture: ImageCapture? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) bindCamera() else {
            Toast.makeText(requireContext(), "Permissions not granted by the user.", Toast.LENGTH_SHORT).show()
            requireActivity().finish()
        }
    }

    private val volumeDownReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            takePicture()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        previewView = PreviewView(context)
        root.addView(previewView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val size = (72 * resources.displayMetrics.density).toInt()
        val shutter = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_camera)
            setOnClickListener { takePicture() }
        }
        root.addView(shutter, FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        if ("front".equals((requireActivity() as ICameraXCallback).GetCameraSwitch(), ignoreCase = true)) {
            val switch = ImageButton(context).apply {
                setImageResource(android.R.drawable.ic_menu_rotate)
                setOnClickListener {
                    lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT
                    else CameraSelector.LENS_FACING_BACK
                    bindCamera()
                }
            }
            root.addView(switch, FrameLayout.LayoutParams(size, size, Gravity.BOTTOM or Gravity.END))
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(volumeDownReceiver, IntentFilter(KEY_EVENT_ACTION))
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            bindCamera()
        } else {
            permissionRequest.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(volumeDownReceiver)
        super.onDestroyView()
    }

    private fun bindCamera() {
        val future = ProcessCameraProvider.getInstance(requireContext())
        future.addListener({
            if (view == null) return@addListener
            val provider = future.get()
            val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
            val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            provider.unbindAll()
            try {
                provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.Builder().requireLensFacing(lensFacing).build(), preview, capture)
                imageCapture = capture
            } catch (e: IllegalArgumentException) {
                // no camera on that side
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun takePicture() {
        val capture = imageCapture ?: return
        val file = File(requireContext().cacheDir, "imappcamerax_${System.currentTimeMillis()}.jpeg")
        capture.takePicture(ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    if (view == null) return
                    findNavController().navigate(CameraXNavHostFragment.CAMERA_TO_PHOTO, Bundle().apply { putString(PhotoFragment.ARG_IMAGE_PATH, file.absolutePath) })
                }

                override fun onError(exception: ImageCaptureException) {
                    Toast.makeText(requireContext(), exception.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    companion object {
        /** The local broadcast the host sends for volume-down. */
        const val KEY_EVENT_ACTION = "key_event_action"
    }
}
