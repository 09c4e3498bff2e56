/*
 * Holds the delay in milliseconds before CameraXActivity reapplies its immersive full-screen
 * flags.
 */
package com.rendatec.imobs.core.ui

internal const val IMMERSIVE_FLAG_TIMEOUT = 500L
