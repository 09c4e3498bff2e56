package com.rendatec.imobs.core.Util

import android.content.Context
import com.scottyab.rootbeer.RootBeer

/**
 * Builds a fresh RootBeer checker on every call, so nothing is cached between checks.
 */
object RootUtilsLatest {
    fun isDeviceRooted(context: Context): Boolean {
        return RootBeer(context).isRooted
    }
}
