/*
 * Runs a camera screen through the ICameraXCallback hooks and returns the path of a resized JPEG
 * to the caller. onCreate reads size limits, an optional onchange script and a camera choice from
 * the intent, then takes the shared WebCommandHandler from StaticObjects. When a capture is saved,
 * its path goes into file-level state. If a script is set, it runs first and its success callback
 * triggers HandleImageSave; otherwise HandleImageSave runs directly. HandleImageSave decodes a
 * downsampled bitmap, scales it, overwrites the file and finishes with RESULT_OK. The capture
 * path, completion message and camera choice are top-level properties, so every instance shares
 * them and they outlive the activity.
 */
package com.rendatec.imobs.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import com.rendatec.flame.imappcamerax.ICameraXCallback
import com.rendatec.flame.imappcamerax.R
import com.rendatec.imobs.core.AppBase
import com.rendatec.imobs.core.Log.Logger
import com.rendatec.imobs.core.Util.StaticObjects
import com.rendatec.imobs.core.Util.Utility
import com.rendatec.imobs.core.WebCommandHandler
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.runBlocking

/**
 * Readable from anywhere but written only in this file; HandleImageSave, DecodeBitmap and
 * WriteScaledBitmap all read the image from this path.
 */
var resultImagePath: String? = ""
    private set
var onCompleteMessage: String? = ""
    private set
var useCamera: String? = ""
    private set
private var webCommandHandler: WebCommandHandler? = null
private var onchangeScript: String? = ""
/**
 * These defaults are replaced in LoadDatas by the intent extras, which fall back to 100 and 200
 * instead.
 */
private var mImageWidth: Int = 480
private var mImageHeight: Int = 640

const val KEY_EVENT_ACTION = "key_event_action"
const val KEY_EVENT_EXTRA = "key_event_extra"

class CameraXActivity : AppBase(), ICameraXCallback, BottomSheetDialog.IBottomSheetCallback,
    WebCommandHandler.IOnCompleteHandler {

    override fun GetCameraSwitch(): String? {
        return useCamera
    }

    override fun OnBeforeSave(imagePath: String) {
        if (onchangeScript!!.isNotEmpty()) {
            resultImagePath = imagePath
            ExecuteWebScript(imagePath)

        } else {
            OnImageSave(imagePath)
        }
    }

    private fun ExecuteWebScript(imagePath: String) {
        // The callback is installed before the script executes so that it is already in place when
        // the handler reports back; on failure nothing happens and the activity stays open.
        webCommandHandler!!.BeforeExecutehandler = WebCommandHandler.OnBeforeExecutehandler { isSuccess: Boolean, value: String? ->
            if (isSuccess) {
                HandleImageSave()
            }
        }
        // Strips every "{this}" token and appends the return hook, e.g. "doX({this});" becomes
        // "doX();ExecuteOnBeforeReturn();".
        webCommandHandler!!.ExecuteSingle(
            onchangeScript!!.replace(
                Regex("\\{this\\}"),
                ""
            ) + "ExecuteOnBeforeReturn();"
        )
    }

    /**
     * Returns the downsampled capture as Base64 JPEG text, or "" if the file cannot be decoded.
     */
    override fun GetCapturedImage(): String? {
        return GetBase64()
    }

    /**
     * Assigned in onCreate and used in onResume to apply the immersive flags.
     */
    private lateinit var container: FrameLayout
    override fun OnImageSave(imagePath: String) {
        resultImagePath = imagePath
        if (onchangeScript != null && onchangeScript != null) {
            if (onchangeScript!!.length > 0)
                ExecuteWebScript(imagePath)
            else
                HandleImageSave()
        } else {
            HandleImageSave()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utility.isExternalWindow = true
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        setContentView(com.rendatec.imobs.core.R.layout.activity_camerax)
        container = findViewById(com.rendatec.imobs.core.R.id.fragment_container)
        // LoadDatas must run before any capture callback, because the save paths branch on
        // onchangeScript.
        this.LoadDatas()
        // onDestroy clears this file-level copy, and clears the shared StaticObjects slot unless
        // the activity is being recreated.
        webCommandHandler = StaticObjects.webCommandHandler
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) StaticObjects.webCommandHandler = null
        webCommandHandler = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true keeps the system from changing the volume; camera code listening on
        // KEY_EVENT_ACTION receives the key instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Consume the event and broadcast it
            val intent = Intent(KEY_EVENT_ACTION)
            intent.putExtra(KEY_EVENT_EXTRA, keyCode)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            return true
        }
        // For other keys, handle them normally
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        Utility.isExternalWindow = true
        // Flags are applied after IMMERSIVE_FLAG_TIMEOUT (500 ms) rather than at once.
        container.postDelayed({
                              container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }, IMMERSIVE_FLAG_TIMEOUT)

        // Re-points the shared handler at this activity on every resume.
        if (webCommandHandler != null) webCommandHandler!!.SetScreenbase(this)
    }


    /**
     * Decodes the file at full size, turns it 90 degrees and overwrites the same path; returns
     * false if decoding or writing fails.
     */
    override fun RotateImage(imagePath: String): Boolean {
        val imageBitmap = BitmapFactory.decodeFile(imagePath)
        val degree = 90
        val rotatedImagebitmap = GetRotatedBitmap(imageBitmap, degree)
        return WriteBitmap(rotatedImagebitmap, imagePath)
    }

    /**
     * On false, navigates up in the navigation graph hosted in the fragment container rather than
     * finishing the activity.
     */
    override fun OnResult(result: Boolean) {
        if (result)
            HandleImageSave()
        else
            Navigation.findNavController(this, R.id.fragment_container).navigateUp()
    }

    fun HandleImageSave() {
        var bitmap: Bitmap? = null
        try {
            bitmap = DecodeBitmap()
            var scaledImage: Bitmap? = null
            // Portrait images are scaled to mImageWidth wide; others are scaled so their width
            // equals mImageHeight. With 480/640, a 960x1280 image becomes 480x640 and a 1280x960
            // image becomes 640x480.
            if (bitmap!!.height > bitmap!!.width) {
                scaledImage = getResizedBitmap(
                    bitmap, mImageWidth
                )


            } else {
                scaledImage = getResizedBitmap(
                    bitmap, mImageHeight
                )


            }
            WriteScaledBitmap(scaledImage)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Logger.error(ex)
        }


        // Reached even when decoding or writing threw, so the caller always receives RESULT_OK and
        // the path, possibly of the unscaled file.
        val returnIntent = Intent()
        returnIntent.putExtra("version", "x")
        returnIntent.putExtra("imagePath", resultImagePath)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun SetOnCompleteMessage(message: String?) {
        onCompleteMessage = message
    }

    /**
     * Overwrites the captured file at resultImagePath; exceptions are logged and not rethrown.
     */
    private fun WriteScaledBitmap(orgImage: Bitmap?) {
        try {
            val file = File(resultImagePath)
            // Opening the stream truncates the file, so a null orgImage leaves it untouched.
            if (orgImage == null) return
            val fOut = FileOutputStream(file)
            orgImage?.apply {
                // Written as JPEG at quality 80.
                compress(Bitmap.CompressFormat.JPEG, 80, fOut)
            }

            fOut.flush()
            fOut.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Logger.error(e)
        }

    }

    /**
     * Uses one factor on both axes, so the aspect ratio is kept: width 1000 and newWidth 480 give
     * 0.48, and 1000x1500 becomes 480x720.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int): Bitmap? {
        try {
            val width = bm.width
            val height = bm.height
            val scaleWidth = newWidth.toFloat() / width
            val matrix = Matrix()
            matrix.postScale(scaleWidth, scaleWidth)
            // "RECREATE" THE NEW BITMAP
            return Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false
            )
        } catch (e: java.lang.Exception) {
            Logger.Log(e)
        } catch (e: java.lang.Error) {

        }
        // Reached when bitmap creation throws an Exception or an Error such as running out of
        // memory.
        return  null;
    }

    private fun GetBase64(): String {
        val imageBitmap = DecodeBitmap()
        if (imageBitmap != null) {
            val baos = ByteArrayOutputStream()
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val imageBytes = baos.toByteArray()
            return android.util.Base64.encodeToString(imageBytes, Base64.DEFAULT)
        }
        return ""
    }

    /**
     * Two passes: the first reads only the dimensions into options, and the second decodes pixels
     * at the computed sample size. It returns null if the file cannot be decoded.
     */
    private fun DecodeBitmap(): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(resultImagePath, options)
        options.inSampleSize =
            CalculateInSampleSize(options, mImageWidth, mImageHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(resultImagePath, options)
    }

    /**
     * Returns the largest power of two that keeps half of each dimension at or above the request.
     * For 3000x4000 with 480x640, the halves are 1500x2000; 2000/2 and 1500/2 pass, but 2000/4 =
     * 500 < 640, so the result is 4 and the image decodes to 750x1000.
     */
    private fun CalculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = Math.round((height / 2).toDouble())
            val halfWidth = Math.round((width / 2).toDouble())
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }


    private class IMGSize {
        var sample = 0
        var scale = 0f
    }

    private fun getRoughSize(outWidth: Int, outHeight: Int, newHeight: Int): IMGSize {
        var outWidth = outWidth
        var outHeight = outHeight
        val size = IMGSize()
        size.scale = (outHeight / newHeight).toFloat()
        size.sample = 1
        val minWidth = (outWidth / size.scale).toInt()
        while (outWidth / 2 >= minWidth) {
            outWidth /= 2
            if (outHeight / 2 < newHeight) break
            outHeight /= 2
            size.sample = size.sample * 2
        }
        return size
    }

    /**
     * Missing "onchange" or "camera" extras leave the value null.
     */
    private fun LoadDatas() {
        mImageWidth = this.intent.getIntExtra("width",
                                              100)
        mImageHeight = this.intent.getIntExtra("height",
                                               200)
        onchangeScript =
            this.intent.getStringExtra("onchange")
        useCamera =
            this.intent.getStringExtra("camera")
    }

    private fun GetRotatedBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        // runBlocking runs the block on the calling thread and returns its value, the rotated
        // bitmap or null for a null input.
        return runBlocking {
            if (bitmap != null) {
                val m = Matrix()
                m.postRotate(degrees.toFloat())
                // Scaling to the bitmap's own size yields a bitmap of identical dimensions, which
                // is then rotated by the matrix.
                val scaledBitmap = Bitmap.createScaledBitmap(
                    bitmap,
                    bitmap.width,
                    bitmap.height,
                    true
                )
                Bitmap.createBitmap(
                    scaledBitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
            } else {
                null
            }
        }
    }

    private fun WriteBitmap(bitmap: Bitmap?, imageFileDir: String): Boolean {
        if (bitmap != null) {
            try {
                // use closes the stream even if compress throws; only IOException is caught and
                // turned into false.
                FileOutputStream(imageFileDir).use { out -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) }
                return true
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return false
    }

    private fun Resize(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var image = image
        if (maxHeight > 0 && maxWidth > 0) {
            val width = image.width
            val height = image.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            var finalWidth = maxHeight
            var finalHeight = maxHeight
            if (width > height) {
                finalHeight = (height.toFloat() * (height.toFloat() / width.toFloat())).toInt()
            } else {
                finalWidth = (width.toFloat() * ratioBitmap).toInt()
            }
            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
            return image
        } else {
            return image
        }
    }

    companion object {
        /**
         * Only builds a File object in the app cache directory, named like
         * "ddMMyyyyss_XXXXXX.jpeg"; nothing is created on disk. The pattern has no hours or
         * minutes, so distinct names depend on the six random characters.
         */
        fun getOutPutDirectory(context: Context): File {
            var uniqueName = "${
                SimpleDateFormat("ddMMyyyyss").format(Date())
            }_${getRandomString(6)}.jpeg"
            var imageDir =
                "${context.applicationContext.cacheDir.absolutePath}/${uniqueName}"
            return File(imageDir)
        }

        fun getRandomString(length: Int): String {
            // 62 characters (A-Z, a-z, 0-9), each position drawn independently; a length of 0 or
            // less yields "".
            val charset = ('A'..'Z') + ('a'..'z') + ('0'..'9')
            return (1..length)
                .map { charset.random() }
                .joinToString("")
        }
    }
}
