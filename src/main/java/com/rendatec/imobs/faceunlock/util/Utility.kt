/*
 * Stateless helpers for the face screens: scaling bitmaps and writing them under filesDir,
 * rotation, ImageProxy decoding, time formatting and short toasts. Both save methods scale the
 * same way, and both report a write failure only by printing the stack trace.
 */
package com.rendatec.imobs.faceunlock.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.widget.Toast
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

object Utility {

    /** Scales the face to 256px wide and saves it as JPEG under filesDir/temp_file. */
    @JvmStatic
    fun saveFaceBitmapToTemp(bitmap: Bitmap, fileNameToSave: String, context: Context): File? {
        // Height keeps the aspect ratio: 640x480 gives a ratio of 0.4 and a height of 192. A
        // height below 1 pixel makes createScaledBitmap throw, and this happens before the try.
        val desiredWidth = 256
        val scalingRatio = desiredWidth / bitmap.width.toDouble()
        val desiredHeight = (bitmap.height * scalingRatio).toInt()
        val mutableSelectedFace = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true)
        var file: File?=null;
        try {
            val folder = "${File.separator}temp_file"
            val tempFileFolder = File(context.filesDir.path + folder)
            if(!tempFileFolder.exists())
                tempFileFolder.mkdir()
             // file is set before any write, so after a failed write the caller still gets this
             // path, which may point to a missing or partial file.
             file = File("${context.filesDir.path}$folder${File.separator}$fileNameToSave")
            val bos = ByteArrayOutputStream()
            mutableSelectedFace.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bitmapData = bos.toByteArray()
            FileOutputStream(file).use { fos ->
                fos.write(bitmapData)
                fos.flush()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return file
    }

    /**
     * Same scaling as saveFaceBitmapToTemp, but writes a PNG straight into filesDir.
     * FileOutputStream truncates, so an existing file of that name is overwritten.
     */
    fun bitmapToFile(bitmap: Bitmap, fileNameToSave: String, context: Context): File? {
        val desiredWidth = 256
        val scalingRatio = desiredWidth / bitmap.width.toDouble()
        val desiredHeight = (bitmap.height * scalingRatio).toInt()
        val mutableSelectedFace = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true)
        var file: File?=null;

        try {
            file = File(context.filesDir.toString() + File.separator + fileNameToSave)
            file.createNewFile()
            val bos = ByteArrayOutputStream()
            mutableSelectedFace.compress(Bitmap.CompressFormat.PNG, 100, bos)
            val bitmapData = bos.toByteArray()
            FileOutputStream(file).use { fos ->
                fos.write(bitmapData)
                fos.flush()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return file
    }


    /**
     * Rotates about the origin and lets createBitmap fit the rotated bounds, so 90 degrees turns
     * 640x480 into 480x640.
     */
    fun getRotatedBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * Uses the default locale and time zone with a 12-hour clock and an AM/PM marker. Because a
     * new SimpleDateFormat is made on each call, no formatter is shared between threads.
     */
    fun getTimeFromMilli(milli: Long): String {
        val sdf: DateFormat = SimpleDateFormat("hh:mm a dd-MMM-yyyy")
        val localCalendar: Calendar = Calendar.getInstance()
        localCalendar.setTimeInMillis(milli)
        return sdf.format(localCalendar.time)
    }

    /**
     * Only plane 0 is read, so it must hold a whole encoded picture, such as a JPEG capture. get()
     * moves the buffer to its limit, which leaves nothing for a second read.
     */
    fun imageProxyToBitmap(image: ImageProxy): Bitmap {
        val planeProxy = image.planes[0]
        val buffer: ByteBuffer = planeProxy.buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

     /**
      * Both toast helpers behave the same and need a thread with a Looper, normally the main
      * thread.
      */
     fun showErrorSnackBar(text:String,context: Context) {
        Toast.makeText(
            context,
            text,
            Toast.LENGTH_SHORT
        ).show()
    }

     fun showSuccessSnackBar(text:String,context: Context) {
        Toast.makeText(
            context,
            text,
            Toast.LENGTH_SHORT
        ).show()
    }
}
