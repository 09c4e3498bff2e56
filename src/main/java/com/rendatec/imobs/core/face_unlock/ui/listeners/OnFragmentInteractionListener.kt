/*
 * Callback a fragment uses to have its host replace fragments.
 */
package com.rendatec.imobs.core.face_unlock.ui.listeners

import androidx.fragment.app.Fragment

interface OnFragmentInteractionListener {
    fun replaceFragment(fragment: Fragment, tag: String, isAddToStack:Boolean = true)
}
