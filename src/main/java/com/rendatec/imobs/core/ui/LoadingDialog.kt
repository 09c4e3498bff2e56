package com.rendatec.imobs.core.ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.rendatec.imobs.core.databinding.CompressLoaderBinding

/**
 * Modal progress box (compress_loader) shown while a video is compressed. It may be constructed
 * on any thread; show, dismiss and setProgressPercent must run on the main thread.
 */
class LoadingDialog(private val activity: Activity) {
    private var binding: CompressLoaderBinding? = null
    private var dialog: AlertDialog? = null

    fun show() {
        if (dialog == null) {
            val view = CompressLoaderBinding.inflate(activity.layoutInflater)
            binding = view
            dialog = AlertDialog.Builder(activity).setView(view.root).setCancelable(false).create()
        }
        dialog!!.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    /** Shows "<percent>%", e.g. "43%". */
    fun setProgressPercent(percent: String) {
        binding?.tvProgress?.text = "$percent%"
    }
}
