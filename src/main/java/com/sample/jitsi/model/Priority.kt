/*
 * Holds one priority value under the JSON key priority, which defaults to high.
 */
package com.sample.jitsi.model

import com.google.gson.annotations.SerializedName

data class Priority(
    @SerializedName("priority")
    var priority:String = "high"
)
