/*
 * Stateless helpers for a video call client: converting between pixels and dp, scaling a bitmap
 * and saving it as a JPEG, building JSON payloads for call events, checking connectivity, reading
 * a stored registration token, posting a JSON string to the FCM send endpoint, and raising a
 * missed-call notification. Both payload builders read the same Bundle keys and the extra-data
 * JSON carried inside it. Each builder also nests a Gson copy of the NotificationBody, without its
 * registration_ids field, under FCMData. The POST payload additionally pulls the current user,
 * build number and version from shared constants.
 */
package com.sample.jitsi.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.rendatec.imobs.videoCall.R
import com.rendatec.imobs.videoCall.Utils.VersionTypes
import com.sample.jitsi.model.NotificationBody

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object CommonUtils {


    /*Convert Px to DP*/
    fun pixelsToDp(px: Int, context: Context): Int {
        val resources: Resources = context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        // The factor is xdpi divided by the default density of 160, so with xdpi 320 the factor is
        // 2 and 100 px gives 50.
        val dp = px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)
        return Math.round(dp)
    }

    /*Convert Dp to Px*/
    fun dpToPx(dp: Int, context: Context): Int {
        val resources: Resources = context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        // This uses the same factor as pixelsToDp but multiplies by it, so with xdpi 480 the
        // factor is 3 and 10 dp becomes 30 px.
        val px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)
        return Math.round(px)
    }

    /*Get bitmap image and resize so that its longer side is maxSize*/
    fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap? {
        var width = image.width
        var height = image.height
        // The ratio decides which side is pinned to maxSize, and the other side is derived to keep
        // the aspect ratio, truncated by toInt.
        val bitmapRatio = width.toFloat() / height.toFloat()
        // A 400x200 image with maxSize 100 has ratio 2 and becomes 100x50, while a square image
        // takes the else branch with its height pinned. Images smaller than maxSize are scaled up
        // as well.
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /*Generate random String */
    fun generateString(): String {
        // Returns a random UUID in its hyphenated text form.
        return UUID.randomUUID().toString()
    }

    /*Generate POST DATA */
    fun generatePostData(notificationBody: NotificationBody, data: Bundle, disposition: Int): JSONObject? {
        // If a required key is missing or the extra data cannot be parsed, a call inside the try
        // throws, and the method logs and returns null instead of a partial object.
        var jsonObject: JSONObject?
        try {

            val jsonExtra = JSONObject(data.getString("video_call_extra_data"))

            jsonObject = JSONObject()
            jsonObject.put("meeting_id", data.getString("meeting_room_id"))
            jsonObject.put("source_id",  jsonExtra.getString("source_id"))
            jsonObject.put("destination_id", jsonExtra.getString("destination_id"))
            jsonObject.put("disposition", disposition)
            jsonObject.put("FCMStatus", jsonExtra.getInt("enableApiFcm"))
            jsonObject.put("userid", Constants.CURRENT_USER_ID)
            jsonObject.put("buildnumber", Constants.CURRENT_BUILD_NUMBER)
            jsonObject.put("version", VersionTypes.CURRENT_VERSION.id.toString())
            // formId is the only optional extra field and is copied only when present, while a
            // missing required field makes the whole payload null.
            if(jsonExtra.has("formId")){
                jsonObject.put("formId", jsonExtra.getInt("formId"))
            }
            jsonObject.put("submitDataApi", jsonExtra.getString("submitDataApi"))
            jsonObject.put("receiveDataApi", jsonExtra.getString("receiveDataApi"))



            // The NotificationBody is round-tripped through Gson into an org.json object so that
            // registration_ids can be stripped before the object is nested as FCMData.
            val jsonStr = Gson().toJson(notificationBody)
            val jsonObjFcm = JSONObject(jsonStr)
            jsonObjFcm.remove("registration_ids")

            jsonObject.put("FCMData", jsonObjFcm)
        } catch (ex: Exception) {
            Log.i("@tag", "Exception from generatePostData " + ex)
            jsonObject = null
        }
        Log.i("@tag", "generatePostData() " + jsonObject)

        return jsonObject
    }

    //For GET request
    fun generateGetData(notificationBody: NotificationBody, data: Bundle, disposition: Int): JSONObject? {
        // This builds the same fields as generatePostData, minus userid, buildnumber, version and
        // formId, and follows the same null-on-exception rule.
        var jsonObject: JSONObject?

        try {

            val jsonExtra = JSONObject(data.getString("video_call_extra_data"))

            jsonObject = JSONObject()
            jsonObject.put("meeting_id", data.getString("meeting_room_id"))
            jsonObject.put("source_id",  jsonExtra.getString("source_id"))
            jsonObject.put("destination_id", jsonExtra.getString("destination_id"))
            jsonObject.put("disposition", disposition)
            jsonObject.put("FCMStatus", jsonExtra.getInt("enableApiFcm"))
            jsonObject.put("submitDataApi", jsonExtra.getString("submitDataApi"))
            jsonObject.put("receiveDataApi", jsonExtra.getString("receiveDataApi"))

            val jsonStr = Gson().toJson(notificationBody)
            val jsonObjFcm = JSONObject(jsonStr)
            jsonObjFcm.remove("registration_ids")

            jsonObject.put("FCMData", jsonObjFcm)
        } catch (ex: Exception) {
            Log.i("@tag", "Exception from generatePostData " + ex)
            jsonObject = null
        }

        return jsonObject
    }


    /*Check Network availability*/
    fun isNetworkConnected(context: Context): Boolean {
        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkCapabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)
        // A null capabilities result, such as when there is no active network, counts as not
        // connected. Only the internet capability is checked, not whether the connection has been
        // validated.
        return networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
    }

    /*Get FCM Key */
    fun getFcmKey(context: Context): String {
        val prefs = context.getSharedPreferences("GCM_DEMO", Context.MODE_PRIVATE)
        // The stored value falls back to an empty string when nothing is saved under the key, so
        // the !! only satisfies the nullable return type.
        return prefs.getString("registration_id", "")!!
    }

    /*Screen shot to load*/
    fun saveBitmapToDirectory(context: Context, bitmap: Bitmap, filePath: String, name: String): String? {
        var mPath: String? = null

        try {

            val dir = File(filePath)
            if (!dir.exists())
                // mkdir creates only the last directory level. If the directory still does not
                // exist, the FileOutputStream below throws and the method returns null.
                dir.mkdir()

            val fileName = "Screenshot-$name.jpg"
            val file = File(filePath, fileName)
            if (file.exists())
                // An existing screenshot with the same name is replaced.
                file.delete()
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()

            // The path is set only after the JPEG has been written and the stream closed, so any
            // failure on the way leaves the result null.
            mPath = file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mPath
    }

    /**
     * The method returns at once while the POST runs on the IO dispatcher in GlobalScope, so the
     * caller never sees the result or any error. The data argument must already be the complete
     * JSON request body.
     */
    fun send_FCM_Notification(data: String) {
        Log.i("@tag", "Legacy fcm method FCM DATA " + data)

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val Url = URL("https://fcm.googleapis.com/fcm/send")
                val conn = Url.openConnection() as HttpURLConnection
                conn.useCaches = false
                conn.doInput = true
                conn.doOutput = true
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", "key=YOUR_FCM_SERVER_KEY")
                conn.setRequestProperty("Content-Type", "application/json")

                val os = OutputStreamWriter(conn.outputStream)
                os.write(data)
                os.flush()
                os.close()

                val responseCode = conn.responseCode
                // Only a 200 response has the first line of its body read and logged. Every other
                // code, including 0, is ignored apart from the disconnect.
                if (responseCode == 0) {
                } else if (responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = conn.inputStream
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    val value = bufferedReader.readLine()
                    Log.i("@tag : ", value)
                    bufferedReader.close()
                }
                conn.disconnect()
            } catch (e: MalformedURLException) {
                println("Error occurred while sending push Notification!.." + e.message)
            } catch (e: Exception) {
                // Other errors are logged
                Log.e("@tag", "Error occurred while sending push Notification", e)
            }
        }
    }


    fun missedCallReminder(context: Context, name: String) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val NOTIFICATION_CHANNEL_ID = "Imobi_missed_call"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Notification channels exist only on API 26 and later. Creating a channel whose id is
        // already registered does not add a second one, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Imobi_call_other", importance)
            // Configure the notification channel.
            notificationChannel.enableVibration(true)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_missed_call)
                .setContentTitle("Missed call - IMAPP")
                .setContentText(name).build()
        // Because the id is fixed at 1, each new missed call replaces the previous notification
        // rather than stacking.
        mNotificationManager.notify(1, notification)

    }
}
