package com.rendatec.imobs.core.Util

import com.rendatec.imobs.core.WebCommandHandler

// Holds the shared web command handler reference
object StaticObjects {
    /**
     * Stays null until something assigns it, so every reader has to handle the unset case.
     */
    var webCommandHandler: WebCommandHandler? = null
}
