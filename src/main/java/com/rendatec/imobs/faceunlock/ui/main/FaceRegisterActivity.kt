/*
 * Hosts face detection in one screen. onCreate reads the "mode" and optional "value" string
 * extras, builds a FaceDetectionFragment from them and places it in the container view under the
 * register tag. replaceFragment is also the OnFragmentInteractionListener entry point, so every
 * caller swaps the same container.
 */
package com.rendatec.imobs.faceunlock.ui.main

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.rendatec.imobs.core.face_unlock.ui.listeners.OnFragmentInteractionListener
import com.rendatec.imobs.faceunlock.R
import com.rendatec.imobs.faceunlock.ui.detection.FaceDetectionFragment
import com.rendatec.imobs.faceunlock.util.Constants

class FaceRegisterActivity : AppCompatActivity(), OnFragmentInteractionListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_register)
        // The mode extra is required: without it, !! throws and the activity fails to start.
        val mode = intent.getStringExtra("mode")!!
        val value = intent.getStringExtra("value")
        val fragment = FaceDetectionFragment.newInstance(mode, value)
        replaceFragment(fragment, Constants.FRAGMENT_FACE_REGISTER)
        findViewById<TextView>(R.id.txtLabel).text = ""
    }

    override fun replaceFragment(fragment: Fragment, tag: String, isAddToStack: Boolean) {
        supportFragmentManager
            .beginTransaction()
            .replace(findViewById<FrameLayout>(R.id.container).id, fragment, tag)
            .commit()
    }
}
