package com.rendatec.imobs.core.Util

import android.content.Context
import com.rendatec.imobs.core.WebCommandHandler2

class WebCommandHandlerHelper {
    companion object {
        @Volatile
        private var INSTANCE: WebCommandHandler2? = null

        fun getInstance(context: Context): WebCommandHandler2 {
            // Double-checked locking: only the first caller's context builds the instance, and
            // later contexts are ignored.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: WebCommandHandler2(context).also { INSTANCE = it }
            }
        }
    }
}
