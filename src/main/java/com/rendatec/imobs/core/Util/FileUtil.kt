/*
 * Utility object for file handling: it lists folders as JSON, copies content URIs and bitmaps into
 * app-private files, builds a multi-page A4 PDF from image URIs, downloads files, and refreshes
 * field and screen definitions from the server. Most public methods start a GlobalScope coroutine
 * and return at once. Results come back through callbacks, through log output, or by clearing the
 * shared Utility.isFieldVersionUpdating and Utility.isScreenVersionUpdating flags. Temporary
 * outputs go in filesDir/temp_file under names built from getRandomString(6), an underscore and a
 * seconds-resolution timestamp, and clearFileList later deletes entries from that same folder by
 * name.
 */
package com.rendatec.imobs.core.Util

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.fragment.app.FragmentActivity
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.color.Color
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.AreaBreak
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.property.AreaBreakType
import com.itextpdf.layout.property.TextAlignment
import com.itextpdf.layout.property.VerticalAlignment
import com.rendatec.imobs.core.IMobiWsObject
import com.rendatec.imobs.core.Log.Logger
import com.rendatec.imobs.core.commandhandlers.BaseCommandHandler
import com.rendatec.imobs.core.commandhandlers.GCMCommandHandler
import com.rendatec.imobs.core.data.CacheManager
import com.rendatec.imobs.core.data.SaveManager
import com.rendatec.imobs.core.data.lookup.IMobi_lookup
import com.rendatec.imobs.core.data.ws.JSONParser
import com.rendatec.imobs.core.data.ws.imobiClient
import com.rendatec.imobs.core.database.DBFieldVersionTrack
import com.rendatec.imobs.core.database.DBScreenVersionTrack
import com.rendatec.imobs.core.scanner.TextFooterEventHandler
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object FileUtil {
    /**
     * The pool holds 36 characters (10 digits and 26 lowercase letters), so a 6-character name has
     * 36^6 = 2,176,782,336 possible values.
     */
    private const val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"

    @JvmStatic
    fun ListDir(context: Context, folder: String): JSONArray {
        var itemObj: JSONObject

        val itemArray: JSONArray = JSONArray()

        for (file in File(folder).walkTopDown()) {
            itemObj = JSONObject()
            itemObj.put("name", file.name)
            itemObj.put("path", file.absolutePath)
            itemObj.put("isdir", file.isDirectory)
            itemObj.put("size", file.length())
            itemArray.put(itemObj)
        }
        return itemArray
    }

    @JvmStatic
    fun clearFile(file: File, temp: File) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                if (file.exists())
                    deleteDir(file)

                if (temp.exists()) {
                    deleteDir(temp)
                }

            } catch (e: Exception) {
            }
        }

    }

    @JvmStatic
    fun clearFileList(tempPathList: List<String>, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val tempPath = context.filesDir.path + File.separator + "temp_file"
            try {
                for (file in tempPathList) {
                    val file = File(tempPath, file)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    @JvmStatic
    fun convertBytesToReadableUnit(size: Long): String? {
        if (size <= 0) return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    @JvmStatic
    fun convertToPDF(
        state: Any?,
        baseContext: Context,
        fieldId: String,
        success: ((pdfPath: String) -> Unit),
        failure: ((message: String) -> Unit)
    ) {

        // The outer Main coroutine only hosts the async job and never awaits it, so this method
        // returns before the PDF exists.
        GlobalScope.launch(Dispatchers.Main) {

            val convertPdfJob = async(Dispatchers.Default) {

                try {
                    success(getPdf(state, baseContext, fieldId, failure))
                } catch (e: Exception) {
                    failure(e.message ?: "")
                }

            }


        }

    }

    @JvmStatic
    fun copyUriToFileDirectory(context: Context, dir: String, data: Uri): String {
        var retVal = ""

        try {
            val folderImobs = File(dir)

            if (!folderImobs.exists()) {
                // mkdir creates only the last path segment, so the parent of dir must already
                // exist.
                folderImobs.mkdir()
            }
            var inputStream = context.contentResolver.openInputStream(data)

            val timeStamp = SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().time)

            val tempFileName = TextUtils.concat(
                getRandomString(6), "_" + timeStamp + "." + getFileExtensionFromUri(
                    data,
                    context
                )
            ) as String


            val imageFile = File(dir, tempFileName)

            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(imageFile)

                val buffer = ByteArray(1024)
                var length: Int = 0
                if (inputStream != null) {
                    // The lambda stores the read count and returns it, so the loop stops when read
                    // returns -1 at end of stream.
                    while ({ length = inputStream!!.read(buffer);length }() > 0) {
                        outputStream.write(buffer, 0, length)
                    }
                }
            } finally {
                // Both streams are closed even when the copy throws; the outer catch then logs the
                // error and the method returns "".
                outputStream?.close()
                inputStream?.close()
            }
            retVal = imageFile.absolutePath
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return retVal
    }

    @JvmStatic
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null && dir.isFile) {
            return dir.delete()
        } else {
            return false
        }
    }

    @JvmStatic
    fun downloadFile(baseActivity: Context, urlString: String, title: String) {
        GlobalScope.launch(Dispatchers.IO) {

            try {
                val url = URL(urlString)
                val urlConnection: URLConnection = url.openConnection()
                urlConnection.connect()

                val fileLength: Int = urlConnection.contentLength
                // URL.openStream opens a second connection for the body; the first connection
                // above is used only to read contentLength for the progress log.
                val input: InputStream = BufferedInputStream(url.openStream(), 8192)
                try {
                    val folderImobs = File("${baseActivity.filesDir}/certificate")

                    if (folderImobs.exists()) {
                    } else {
                        folderImobs.mkdir()
                    }
                    val output: OutputStream = FileOutputStream(folderImobs.path + "/" + title)
                    // The flag is set only after the whole body is written and flushed, so the
                    // finally block can tell a finished download from one that threw midway.
                    var completed = false
                    try {
                        val data = ByteArray(1024)
                        var total = 0.toLong()
                        var count: Int = 0

                        while ({ count = input.read(data);count }() != -1) {
                            total += count.toLong()
                            // The percentage is total*100/fileLength; e.g. 512 bytes read of 2048
                            // logs 25.
                            Log.d("TES_S", "Progress : ${((total * 100) / fileLength).toInt()}")
                            output.write(data, 0, count)
                        }
                        output.flush()
                        completed = true
                    } finally {
                        output.close()
                        // An interrupted download leaves no partial file behind.
                        if (!completed) File(folderImobs.path + "/" + title).delete()
                    }
                } finally {
                    input.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("TEST_S", "Dwnld : ${e.message}")
            }
        }
    }

    @JvmStatic
    fun generateTextFile(sFileName: String, sBody: String, dir: String): String {
        var tempPdfFilePath = ""

        try {
            val folder = File(dir)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val file_name = File(folder, sFileName)
            val writer = FileWriter(file_name)
            writer.append(sBody)
            writer.flush()
            writer.close()
            tempPdfFilePath = file_name.absolutePath

            try {
                Log.i("@tag", "temp path ${file_name.absolutePath}")
                return tempPdfFilePath
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return tempPdfFilePath
    }

    @JvmStatic
    fun getBitmapForDocScanner(
        activity: FragmentActivity,
        imagePathList: List<String>,
        bitmap: ((bitmapList: List<Bitmap>) -> Unit)
    ) {

        GlobalScope.launch(Dispatchers.Main) {

            val imageBitMapJob = async(Dispatchers.Default) {

                imagePathList.map { imagePath ->
                    MediaStore.Images.Media.getBitmap(activity.contentResolver, Uri.parse(imagePath))
                }

            }

            withContext(Dispatchers.Main) {
                // await rethrows the first decode failure, in which case the callback is never
                // invoked.
                bitmap(imageBitMapJob.await())
            }

        }

    }

    @JvmStatic
    fun getFileExtensionFromPath(filePath: String): String {

        val orgFileExt = filePath.substring(
            filePath.lastIndexOf(".") + 1
        ).lowercase(Locale.getDefault())

        return orgFileExt
    }

    @JvmStatic
    fun getFileExtensionFromUri(uri: Uri, context: Context): String? {
        val contentResolver: ContentResolver = context.getContentResolver()
        val mime = MimeTypeMap.getSingleton()
        val type = mime.getExtensionFromMimeType(contentResolver.getType(uri))

        return if (type != null && type.isNotEmpty()) type else "?"
    }

    @JvmStatic
    fun getFileName(uri: Uri, context: Context): String? {
        var result: String? = null
        if (uri.scheme == "content") {
            val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                // The cursor is closed even when reading the column throws.
                cursor?.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }

    @JvmStatic
    fun getFileSizeFromUri(fileUri: Uri, context: Context): Long {
        val returnCursor: Cursor? = context.contentResolver.query(fileUri, null, null, null, null)
        val sizeIndex: Int = returnCursor!!.getColumnIndex(OpenableColumns.SIZE)
        returnCursor.moveToFirst()
        val size: Long = returnCursor.getLong(sizeIndex)
        returnCursor.close()
        return size
    }

    @JvmStatic
    fun getMimeTypeFromPath(path: String?): String? {
        // The extension is taken from the string in URL form and mapped through the platform MIME
        // table; e.g. "photos/scan.png" gives "png", then "image/png".
        return MimeTypeMap.getFileExtensionFromUrl(path)?.let { ext ->
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext)
        }
    }


    @JvmStatic
    fun isTimeAutomaticEnabled(context: Context): Boolean {
        // From API 17, AUTO_TIME lives in Settings.Global, and older releases keep it in
        // Settings.System; a missing setting reads as 0, which counts as disabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1
        } else {
            Settings.System.getInt(context.contentResolver, Settings.System.AUTO_TIME, 0) == 1
        }
    }


    @JvmStatic
    fun isTimeZoneAutomaticEnabled(context: Context): Boolean {
        // Only Settings.Global is read here; a missing value defaults to 0 and returns false.
        return Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1
    }

    @JvmStatic
    fun saveBitmapToTempDirectory2(context: Context, orgimageBitmap: Bitmap): String {
        var retVal = ""

        try {
            val tempPath = context.filesDir.path + File.separator + "temp_file"

            val folder = File(tempPath)

            if (!folder.exists()) {
                folder.mkdir()
            }
            val timeStamp = SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().time)

            val tempFileName = TextUtils.concat(getRandomString(6), "_" + timeStamp + ".png") as String

            val imageFile = File(tempPath + File.separator + tempFileName)

            val outputStream = FileOutputStream(imageFile)

            orgimageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.close()
            retVal = imageFile.absolutePath
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return retVal
    }

    @JvmStatic
    fun saveImageToTempDirectory(context: Context, orgimageBitmap: Bitmap, mImageWidth: Int): String {
        var retVal = ""

        try {
            val tempPath = context.filesDir.path + File.separator + "temp_file"

            val folder = File(tempPath)

            if (!folder.exists()) {
                folder.mkdir()
            }
            val timeStamp = SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().time)

            val tempFileName = TextUtils.concat(getRandomString(6), "_" + timeStamp + ".jpg") as String

            val imageFile = File(tempPath + File.separator + tempFileName)

            val outputStream = FileOutputStream(imageFile)

            Utility.compressBitmap(orgimageBitmap, mImageWidth)
                .compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.close()
            retVal = imageFile.absolutePath
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return retVal
    }

    @JvmStatic
    fun updateFieldData(contentValues: List<ContentValues>?, context: Context) {

        val imobsClient: imobiClient =
            imobiClient.GetInstance(context, null)
        val fieldVersionTrack =
            DBFieldVersionTrack.GetInstance(context)

        var serverResponse: IMobi_lookup? = null
        GlobalScope.launch(Dispatchers.IO) {

            try {
                // A null list throws here; the outer catch then resets the flag.
                contentValues!!.forEach {
                    if (imobsClient.isOnline(context)) {
                        val fieldId = it.getAsString("fieldid")
                        var cc = it.getAsString("cc")


                        if (cc == null) cc = ""
                        // The response is reset for each entry so a previous field's result can
                        // never mark this field as updated.
                        serverResponse = null
                        try {
                            serverResponse =
                                imobsClient.Search(null, fieldId, "dropdown", "", false, cc, "")

                            if (serverResponse != null) {
                                val currDate: Date = Calendar.getInstance().time
                                fieldVersionTrack.updateFieldStatus(
                                    "", "", fieldId, 1, currDate.toString(), ""
                                )
                            }

                        } catch (ex: Exception) {
                            // A failure for one field is logged with its id, and the loop moves on
                            // to the next entry.
                            Logger.Log(fieldId)
                            Logger.error(ex)
                        }
                    }
                }
                // The flag is cleared both after the loop and in the outer catch, so it does not
                // stay set once this job ends.
                Utility.isFieldVersionUpdating = false
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                Log.d("TEST_S", "updateFieldData : ${ex.message}")
                Utility.isFieldVersionUpdating = false
            }

        }

    }

    @JvmStatic
    fun updateScreenVersion(removedScreenIds: List<String>, context: Context) {

        val jsonParser = JSONParser.GetInstance(context)
        val imobsClient: imobiClient =
            imobiClient.GetInstance(context, null)
        val screenVersionTrack = DBScreenVersionTrack.GetInstance(context)

        var serverResponse: IMobiWsObject? = null
        GlobalScope.launch(Dispatchers.IO) {

            try {
                removedScreenIds.forEach { screenId ->
                    if (imobsClient.isOnline(context)) {
                        serverResponse = null
                        try {
                            serverResponse =
                                jsonParser.JsonNavigate(screenId, "", "", null, null)

                            if (serverResponse != null) {
                                // Empty settings count as no usable screen, so nothing is cached,
                                // tracked or loaded for that id.
                                if (serverResponse!!.settings != "") {
                                    CacheManager.GetInstance(context)
                                        .SaveScreen(screenId, serverResponse)

                                    val currDate = Calendar.getInstance().time
                                    screenVersionTrack.updateScreenStatus(
                                        screenId, serverResponse!!.version, 1, currDate.toString()
                                    )

                                    // Related items are loaded only after the screen is cached and
                                    // its version recorded, and they use the same server version.
                                    var gcm: BaseCommandHandler =
                                        GCMCommandHandler.GetInstance(context.applicationContext)
                                    gcm.LoadRelatedItems(
                                        screenId,
                                        serverResponse!!.version,
                                        context
                                    )
                                }
                            }

                        } catch (ex: Exception) {
                            Logger.Log(screenId)
                            Logger.error(ex)
                        }
                    }
                }
                // As in updateFieldData, the screen flag is cleared on both the normal and the
                // failing path.
                Utility.isScreenVersionUpdating = false
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                Log.d("TEST_S", "updateScreenData : ${ex.message}")
                Utility.isScreenVersionUpdating = false
            }

        }

    }

    @JvmStatic
    fun uploadFcmUserKey(userKey: String, context: Context, deviceId: String) {
        Log.d("TEST_SSS", "uploadFcmUserkey")
        val imobsClient: imobiClient =
            imobiClient.GetInstance(context, null)

        GlobalScope.launch(Dispatchers.IO) {
            val key = SaveManager.getRegistrationId()
            if (key.isNotEmpty()) {
                Log.d("TEST_SSS", "FCM auth - ${SaveManager.getRegistrationId()}")
                try {
                    val json = JSONObject()
                    json.accumulate("fcmkey", key)
                    json.accumulate("userkey", userKey)
                    json.accumulate("deviceid", deviceId)

                    val serverResponse: Boolean = imobsClient.RegisterFCM(key, userKey, deviceId)
                    Log.d(
                        "TEST_S", if (serverResponse == false) {
                            "FCM register fail"
                        } else {
                            "FCM register success"
                        }
                    )

                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    Log.d("TEST_S", "updateFieldData : ${ex.message}")
                }
            } else {
                Log.d("TEST_SSS", "FCM key isEmpty")
                // Each retry waits 3000 ms and then starts a fresh coroutine through a new call,
                // while the current one finishes, so polling goes on until a key appears.
                delay(3000)
                uploadFcmUserKey(userKey, context, deviceId)
            }

        }

    }

    @Throws(IOException::class)
    fun getPdf(
        state: Any?,
        baseContext: Context,
        fieldId: String,
        failure: ((message: String) -> Unit)
    ): String {
        var pdfPath = ""
        if (state != null) {
            // An element that is not a String fails only when it is read inside the loop, not at
            // this cast.
            val imageUriList = state as List<String>
            val tempPath = baseContext.filesDir.path + File.separator + "temp_file"
            val pdfFileName = "imappcoc" + fieldId + ".pdf"

            val folder = File(tempPath)
            if (!folder.exists()) {
                folder.mkdir()
            }
            val file = File(tempPath, pdfFileName)
            // This check comes before PdfWriter is created, so an empty list never leaves a blank
            // PDF file behind.
            if (imageUriList.isEmpty()) {
                return ""
            }
            pdfPath = file.absolutePath

            val writer = PdfWriter(file.absolutePath)
            val pdfDocument = PdfDocument(writer)
            val document = Document(pdfDocument, PageSize.A4)
            pdfDocument.addEventHandler("EndPdfPage", TextFooterEventHandler(document))

            var completed = false
            try {
                var pageNo = 0
                var isFirstPage = true
                for (imageUri in imageUriList) {
                    pageNo++
                    // every image after the first starts on a new page
                    if (isFirstPage) {
                        isFirstPage = false
                    } else {
                        document.add(AreaBreak(AreaBreakType.NEXT_PAGE))
                    }

                    // Each image is decoded and re-encoded as JPEG in memory so iText receives
                    // bytes it can read, whatever format the URI points to.
                    val bitmap = MediaStore.Images.Media.getBitmap(baseContext.contentResolver, Uri.parse(imageUri))
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    val image = Image(ImageDataFactory.create(stream.toByteArray()))

                    document.setMargins(40f, 40f, 40f, 40f)
                    image.setAutoScale(true)
                    // A4 is 595×842 points, so the fit box is 515×762, leaving 40 points on each
                    // side; e.g. a 1000×1000 image scales to 515×515 and is placed at x = 40, y =
                    // 163.5.
                    val scaledImage = image.scaleToFit(PageSize.A4.width - 80, PageSize.A4.height - 80)
                    // center the image on the page
                    scaledImage.setFixedPosition(
                        (PageSize.A4.width - scaledImage.imageScaledWidth) / 2,
                        (PageSize.A4.height - scaledImage.imageScaledHeight) / 2
                    )
                    scaledImage.setMargins(5f, 5f, 5f, 5f)
                    document.add(scaledImage)

                    val footer = Paragraph("Sample App v1.0 - Powered by Example Corp")
                    footer.setFont(PdfFontFactory.createFont("Helvetica"))
                    footer.setItalic()
                    footer.setFontSize(8f)
                    footer.setFontColor(Color.BLACK)

                    // The label has the form "page | total"; e.g. the second of five images shows
                    // "2 | 5".
                    val pageNumber = Paragraph("$pageNo | ${imageUriList.size}")
                    pageNumber.setFont(PdfFontFactory.createFont("Helvetica"))
                    pageNumber.setItalic()
                    pageNumber.setFontSize(7f)
                    pageNumber.setFontColor(Color.BLACK)

                    // The footer is centred horizontally, 10 points above the bottom edge of the
                    // current page. The page number is drawn at the same height, centred 45 points
                    // in from the right edge.
                    document.showTextAligned(
                        footer,
                        PageSize.A4.width / 2,
                        PageSize.A4.bottom + 10,
                        TextAlignment.CENTER,
                        VerticalAlignment.BOTTOM
                    )
                    document.showTextAligned(
                        pageNumber,
                        PageSize.A4.width - 45,
                        PageSize.A4.bottom + 10,
                        TextAlignment.CENTER,
                        VerticalAlignment.BOTTOM
                    )
                }
                // This line is reached only when every image has been added, which tells the
                // cleanup below to keep the file.
                completed = true
            } finally {
                try {
                    // Closing the document finishes and writes out the PDF. The nested finally
                    // deletes an incomplete file even if close itself throws.
                    document.close()
                } finally {
                    if (!completed) file.delete()
                }
            }
        }
        return pdfPath
    }

    /**
     * Each character is drawn independently and uniformly from ALLOWED_CHARACTERS. A size of 0
     * returns an empty string.
     */
    fun getRandomString(sizeOfRandomString: Int): String {
        val random = Random()
        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString)
            sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
        return sb.toString()
    }


}
