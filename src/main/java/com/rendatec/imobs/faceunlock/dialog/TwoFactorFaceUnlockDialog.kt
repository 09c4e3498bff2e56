package com.rendatec.imobs.faceunlock.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.rendatec.imobs.faceunlock.R
import com.rendatec.imobs.faceunlock.ui.detection.FaceDetectionFragment
import com.rendatec.imobs.faceunlock.ui.listeners.FaceListener

/**
 * Face registration (mode "3") or face unlock (mode "2", value = the stored face id) inside a
 * dialog. It hosts FaceDetectionFragment, which reports here, and hands each outcome on to the
 * parent fragment, a FaceListener.
 */
class TwoFactorFaceUnlockDialog : DialogFragment(), FaceListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val args = requireArguments()
            childFragmentManager.beginTransaction()
                .replace(R.id.container, FaceDetectionFragment.newInstance(args.getString(ARG_MODE)!!, args.getString(ARG_VALUE)))
                .commit()
        }
    }

    override fun onFaceRegistrationSuccess(faceId: String, facePath: String) {
        (parentFragment as FaceListener).onFaceRegistrationSuccess(faceId, facePath)
        dismiss()
    }

    override fun onFaceUnlockSuccess() {
        (parentFragment as FaceListener).onFaceUnlockSuccess()
        dismiss()
    }

    companion object {
        private const val ARG_MODE = "mode"
        private const val ARG_VALUE = "value"

        @JvmStatic
        fun newInstance(mode: String, value: String?) = TwoFactorFaceUnlockDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_MODE, mode)
                putString(ARG_VALUE, value)
            }
        }
    }
}
