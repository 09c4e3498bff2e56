/*
 * Bundle keys that newInstance writes and onCreate reads for the fragment arguments.
 */
package com.rendatec.imobs.faceunlock.ui.detection

internal const val ARG_MODE = "param1"
internal const val ARG_VALUE = "param2"
