package com.rendatec.flame.imappcamerax

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * The picture just taken (argument imagePath), with retake (back to CameraFragment), rotate
 * (the host turns the file) and keep (handed to the host's OnImageSave).
 */
class PhotoFragment : Fragment() {

    private lateinit var imageView: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val imagePath = requireArguments().getString(ARG_IMAGE_PATH)!!
        val callback = requireActivity() as ICameraXCallback
        val root = FrameLayout(context)
        imageView = ImageView(context)
        root.addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val bar = LinearLayout(context)
        val size = (64 * resources.displayMetrics.density).toInt()
        fun button(icon: Int, onClick: () -> Unit) = bar.addView(ImageButton(context).apply {
            setImageResource(icon)
            setOnClickListener { onClick() }
        }, LinearLayout.LayoutParams(size, size))
        button(android.R.drawable.ic_menu_close_clear_cancel) { findNavController().navigateUp() }
        button(android.R.drawable.ic_menu_rotate) { if (callback.RotateImage(imagePath)) show(imagePath) }
        button(android.R.drawable.ic_menu_save) { callback.OnImageSave(imagePath) }
        root.addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        show(imagePath)
        return root
    }

    /** Decoded at a power-of-two fraction, so its longer side stays within 2048 pixels. */
    private fun show(imagePath: String) {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imagePath, options)
        var sample = 1
        while (maxOf(options.outWidth, options.outHeight) / sample > 2048) sample *= 2
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, BitmapFactory.Options().apply { inSampleSize = sample }))
    }

    companion object {
        const val ARG_IMAGE_PATH = "imagePath"
    }
}
