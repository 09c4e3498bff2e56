package com.rendatec.imobs.core.ui.util

import androidx.camera.core.AspectRatio
import androidx.camera.video.Quality
import androidx.camera.video.VideoRecordEvent

// Helpers for CamXVideoCaptureLongPressFragment. HD and above record at 16:9, SD and below at
// 4:3. The quality is passed again as an argument, as the fragment calls them.

private val WIDE_QUALITIES = listOf(Quality.UHD, Quality.FHD, Quality.HD)

/** The CameraX AspectRatio constant for the preview of a recording at this quality. */
fun Quality.getAspectRatio(quality: Quality): Int =
    if (quality in WIDE_QUALITIES) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3

/**
 * ConstraintLayout dimensionRatio for the preview: "V,3:4" for SD in portrait, "V,4:3" in
 * landscape.
 */
fun Quality.getAspectRatioString(quality: Quality, portraitMode: Boolean): String {
    val (long, short) = if (quality in WIDE_QUALITIES) 16 to 9 else 4 to 3
    return if (portraitMode) "V,$short:$long" else "V,$long:$short"
}

fun Quality.getNameString(): String = when (this) {
    Quality.UHD -> "UHD(2160p)"
    Quality.FHD -> "FHD(1080p)"
    Quality.HD -> "HD(720p)"
    Quality.SD -> "SD(480p)"
    Quality.LOWEST -> "LOWEST"
    Quality.HIGHEST -> "HIGHEST"
    else -> toString()
}

fun VideoRecordEvent.getNameString(): String = when (this) {
    is VideoRecordEvent.Start -> "Start"
    is VideoRecordEvent.Pause -> "Pause"
    is VideoRecordEvent.Resume -> "Resume"
    is VideoRecordEvent.Status -> "Status"
    is VideoRecordEvent.Finalize -> "Finalize"
    else -> javaClass.simpleName
}
