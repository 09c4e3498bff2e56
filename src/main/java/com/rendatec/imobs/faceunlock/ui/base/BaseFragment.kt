/*
 * Requires every host context to implement OnFragmentInteractionListener and stores it in
 * onAttach, so subclasses can reach it through listener.
 */
package com.rendatec.imobs.faceunlock.ui.base

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.rendatec.imobs.core.face_unlock.ui.listeners.OnFragmentInteractionListener

open class BaseFragment : Fragment() {

    lateinit var listener: OnFragmentInteractionListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener=context as OnFragmentInteractionListener
        } catch (e:Exception){
            // Any cast failure is rethrown as a ClassCastException, so attaching to a host without
            // the interface fails immediately.
            throw ClassCastException("Activity must implement OnFragmentInteractionListener")
        }

    }

}
